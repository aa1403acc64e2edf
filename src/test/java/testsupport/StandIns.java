package testsupport;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubs.EventServer;
import stubs.NotificationServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in servers in stubs/ once per run, and waits for work that posts back to the
 * main looper.
 */
public final class StandIns {

    private static NotificationServer notificationServer;
    private static EventServer eventServer;

    public static synchronized NotificationServer notificationServer() throws Exception {
        if (notificationServer == null) {
            notificationServer = new NotificationServer("stubs/notification-data.json");
            notificationServer.start(NotificationServer.PORT);
        }
        return notificationServer;
    }

    public static synchronized EventServer eventServer() throws Exception {
        if (eventServer == null) {
            eventServer = new EventServer();
            eventServer.start(EventServer.PORT);
        }
        return eventServer;
    }

    /** Runs the main looper until done holds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}

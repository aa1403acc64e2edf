/*
 * Drives NotificationUtility's static calls and NotificationNetworkTask against the
 * NotificationServer from StandIns, checking both what the listener receives and what the server
 * recorded. Outcome collects a single callback, and await blocks until it arrives. The helpers
 * build state in order: token() stores an auth token in preferences, and register() needs that
 * token and stores the instance id that later calls use. Token tests cover a fresh fetch, bad
 * client credentials, renewal of an expired token before a call, and renewal followed by a single
 * repeat after the server rejects a token.
 */
package com.example.postinglibraryDELL;

import android.content.Context;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import stubs.NotificationServer;
import testsupport.SandboxRunner;
import testsupport.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notification calls, run as a host app runs them: static calls, real AsyncTasks, the main looper idled,
 * against the stand-in notification server.
 */
@RunWith(SandboxRunner.class)
public class NotificationJobsTest {

    /** Records what the library hands its listener. */
    static class Outcome implements NotificationTaskCompleted {
        /**
         * Stays null until either callback runs, which is how await knows the call ended.
         */
        Boolean success;
        int code;
        String body;
        String token;

        @Override
        public void onNotificationSuccess(int sCode, String response, String token) {
            record(true, sCode, response, token);
        }

        @Override
        public void onNotificationFailure(int fCode, String reason, String token) {
            record(false, fCode, reason, token);
        }

        /**
         * success is set last, because a non-null success is what ends await; the other fields are
         * filled first.
         */
        private void record(boolean success, int code, String body, String token) {
            this.code = code;
            this.body = body;
            this.token = token;
            this.success = success;
        }

        /**
         * Returns this so a test can write outcome.await().code.
         */
        Outcome await() throws InterruptedException {
            StandIns.await(() -> success != null);
            return this;
        }
    }

    private Context context;
    private NotificationServer server;
    private Outcome registered;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Tests change fields of this server and restore them in finally blocks, so later tests
        // see the defaults.
        server = StandIns.notificationServer();
    }

    /**
     * A key never written reads back as an empty string, as wrongClientCredentialsGetNoToken
     * expects.
     */
    private String stored(String key) {
        return PreferenceHelper.getInstance().getStringValue(context, key);
    }

    /**
     * Fetching a token also stores it and its expiry in preferences, which is what later calls
     * read.
     */
    private String token() throws InterruptedException {
        Outcome outcome = new Outcome();
        NotificationUtility.getMAuthToken(context, outcome);
        return outcome.await().token;
    }

    /**
     * Registers with the token just fetched and fails the test unless registration succeeded;
     * returns the server's record for the stored instance id so tests can read or change it
     * directly.
     */
    private NotificationServer.Instance register() throws InterruptedException {
        registered = new Outcome();
        NotificationUtility.registerUserAndDevice(context, token(), "{\"userName\":\"Aoife\",\"email\":\"aoife@example.org\","
                + "\"ntId\":\"nt-7\",\"badgeId\":\"b-7\",\"token\":\"device-token-7\",\"os\":\"android\"}", registered);
        assertTrue(registered.await().success);
        return server.instances.get(stored(AppConstants.INST_ID));
    }

    /**
     * The RegDevice field holds JSON as a string, so it is parsed a second time to reach
     * payload.instanceId.
     */
    private static String registeredInstance(Outcome outcome) throws Exception {
        return new JSONObject(new JSONObject(outcome.body).getString("RegDevice")).getJSONObject("payload").getString("instanceId");
    }

    /**
     * The server does not accept this value, so the next authorised call is rejected and the
     * library must renew the token.
     */
    private void revokeStoredToken() {
        PreferenceHelper.getInstance().setStringValue(context, AppConstants.PREF_AUTH_TOKEN, "revoked");
    }

    @Test
    public void accessTokenIsFetchedAndStored() throws Exception {
        Outcome outcome = new Outcome();
        NotificationUtility.getMAuthToken(context, outcome);

        assertTrue(outcome.await().success);
        assertEquals(200, outcome.code);
        assertEquals(stored(AppConstants.PREF_AUTH_TOKEN), outcome.token);
        long expiry = PreferenceHelper.getInstance().getLongValue(context, AppConstants.PREF_AUTH_TOKEN_EXPIRE_TIME);
        // The stored expiry is absolute milliseconds: with tokenSeconds 3600 it must be within a
        // minute of now plus 3,600,000.
        assertTrue(Math.abs(expiry - System.currentTimeMillis() - server.tokenSeconds * 1000) < 60_000);
    }

    @Test
    public void wrongClientCredentialsGetNoToken() throws Exception {
        String secret = server.clientSecret;
        // A secret the server does not expect makes the token request fail with 401.
        server.clientSecret = "another-secret";
        try {
            Outcome outcome = new Outcome();
            NotificationUtility.getMAuthToken(context, outcome);
            assertFalse(outcome.await().success);
            assertEquals(401, outcome.code);
            // Nothing is stored on failure, so the preference still reads as empty.
            assertEquals("", stored(AppConstants.PREF_AUTH_TOKEN));
        } finally {
            server.clientSecret = secret;
        }
    }

    @Test
    public void userAndDeviceAreRegistered() throws Exception {
        NotificationServer.Instance instance = register();

        assertEquals("device-token-7", instance.registration.get("token").getAsString());
        assertEquals("Aoife", instance.registration.getAsJsonObject("user").get("userName").getAsString());
        // The API key is not in the JSON the test passes, so the library adds it to the
        // registration.
        assertEquals("irelandevent-key", instance.registration.get("apiKey").getAsString());
        assertEquals(200, registered.code);
        assertEquals(stored(AppConstants.INST_ID), registeredInstance(registered));
        assertEquals(stored(AppConstants.PREF_AUTH_TOKEN), registered.token);

        // A 201 reply also counts as success, and its code reaches the listener unchanged.
        server.registeredStatus = 201;
        try {
            register();
        } finally {
            server.registeredStatus = 200;
        }
        assertEquals(201, registered.code);
        // The second registration's instance id is taken from the reply body and must exist on the
        // server.
        assertTrue(server.instances.containsKey(registeredInstance(registered)));
    }

    @Test
    public void channelsOfTheAppAreListed() throws Exception {
        // A stored token is needed first; the returned value is not used.
        token();
        Outcome outcome = new Outcome();
        NotificationUtility.getAllChannels(context, outcome);

        assertEquals(200, outcome.await().code);
        JSONArray channels = new JSONArray(outcome.body);
        assertEquals(2, channels.length());
        assertEquals("news", channels.getJSONObject(0).getString("channelId"));
    }

    @Test
    public void deviceIsSubscribedToChannels() throws Exception {
        NotificationServer.Instance instance = register();
        Outcome outcome = new Outcome();
        NotificationUtility.subscribeToChannels(context, new ArrayList<>(Arrays.asList("news", "schedule")), outcome);

        assertTrue(outcome.await().success);
        assertEquals(200, outcome.code);
        assertEquals("subscribed", new JSONObject(outcome.body).getString("status"));
        assertEquals(new HashSet<>(Arrays.asList("news", "schedule")), instance.channels);

        // An empty channel list ends in failure with code 500 and a fixed message.
        Outcome empty = new Outcome();
        NotificationUtility.subscribeToChannels(context, new ArrayList<>(), empty);
        assertFalse(empty.await().success);
        assertEquals(500, empty.code);
        assertEquals("Channel List Cannot Be Null/Empty", empty.body);
    }

    @Test
    public void deviceIsUnsubscribedFromAChannel() throws Exception {
        NotificationServer.Instance instance = register();
        // Channels are set on the server side directly, without a subscribe call.
        instance.channels.addAll(Arrays.asList("news", "schedule"));
        Outcome outcome = new Outcome();
        NotificationUtility.unsubscribeDevice(context, "news", outcome);

        assertTrue(outcome.await().success);
        assertEquals(200, outcome.code);
        assertEquals("unsubscribed", new JSONObject(outcome.body).getString("status"));
        assertEquals(Collections.singleton("schedule"), instance.channels);

        // The call repeated after a token refresh still names the channel.
        revokeStoredToken();
        Outcome repeated = new Outcome();
        NotificationUtility.unsubscribeDevice(context, "schedule", repeated);
        // Succeeds although the stored token was revoked, so the call was renewed and repeated
        // with its channel.
        assertTrue(repeated.await().success);
        assertTrue(instance.channels.isEmpty());
    }

    @Test
    public void deviceCountryIsReported() throws Exception {
        NotificationServer.Instance instance = register();
        Outcome outcome = new Outcome();
        NotificationUtility.updateDeviceLocation(context, "IE", outcome);

        assertEquals(200, outcome.await().code);
        assertEquals("IE", instance.country);
    }

    @Test
    public void messagesOfSubscribedChannelsAreListed() throws Exception {
        // Only the schedule channel is subscribed, so only its message n-2 comes back.
        register().channels.add("schedule");
        Outcome outcome = new Outcome();
        NotificationUtility.getAllMessages(context, outcome);

        assertEquals(200, outcome.await().code);
        JSONArray messages = new JSONArray(outcome.body);
        assertEquals(1, messages.length());
        assertEquals("n-2", messages.getJSONObject(0).getString("notificationId"));
    }

    @Test
    public void acknowledgedNotificationIsMarkedReceivedThenRead() throws Exception {
        NotificationServer.Instance instance = register();
        // This call takes no listener, so the test waits on the server's record instead.
        NotificationUtility.sendReceiveResponseToServer(context, "n-1");

        StandIns.await(() -> instance.read.contains("n-1"));
        // Receiving marks the notification both received and read.
        assertEquals(Collections.singleton("n-1"), instance.received);
    }

    @Test
    public void notificationIsMarkedRead() throws Exception {
        NotificationServer.Instance instance = register();
        NotificationUtility.sendReadResponseToServer(context, "n-2");

        StandIns.await(() -> instance.read.contains("n-2"));
        // A read report alone does not mark it received.
        assertTrue(instance.received.isEmpty());
    }

    @Test
    public void notificationsAreSwitchedOffAndOn() throws Exception {
        NotificationServer.Instance instance = register();
        NotificationUtility.changeNotificationStatus(context, false);
        // No listener here either; each state change is awaited on the server.
        StandIns.await(() -> !instance.active);

        NotificationUtility.changeNotificationStatus(context, true);
        StandIns.await(() -> instance.active);
    }

    @Test
    public void deviceIsUnregistered() throws Exception {
        register();
        String instanceId = stored(AppConstants.INST_ID);
        Outcome outcome = new Outcome();
        NotificationUtility.deleteDevice(context, outcome);

        assertTrue(outcome.await().success);
        assertEquals(200, outcome.code);
        assertEquals("deleted", new JSONObject(outcome.body).getString("status"));
        // The server's record of the instance is removed.
        assertNull(server.instances.get(instanceId));
    }

    @Test
    public void mediaFileIsDownloaded() throws Exception {
        String token = token();
        Outcome outcome = new Outcome();
        // Run as a task directly with the media URL and the token just fetched.
        new NotificationNetworkTask(AppConstants.DownloadMedia, new NotificationHTTPManager(context), token,
                "https://localhost:" + NotificationServer.PORT + "/api/media/banner.png", outcome).execute();

        assertEquals(200, outcome.await().code);
        // The body is the downloaded bytes written out as a bracketed list of signed values.
        assertEquals("[-119, 80, 78, 71, 1, 2, -1]", outcome.body);
    }

    @Test
    public void expiredTokenIsRenewedBeforeTheCall() throws Exception {
        PreferenceHelper.getInstance().setStringValue(context, AppConstants.PREF_AUTH_TOKEN, "expired");
        // An expiry a second in the past makes the library renew the token before the channel
        // call.
        PreferenceHelper.getInstance().setLongValue(context, AppConstants.PREF_AUTH_TOKEN_EXPIRE_TIME, System.currentTimeMillis() - 1000);
        Outcome outcome = new Outcome();
        NotificationUtility.getAllChannels(context, outcome);

        assertEquals(200, outcome.await().code);
        assertEquals(2, new JSONArray(outcome.body).length());
        assertNotEquals("expired", stored(AppConstants.PREF_AUTH_TOKEN));
    }

    @Test
    public void tokenThatIsRejectedAgainIsRenewedOnlyOnce() throws Exception {
        register();
        long seconds = server.tokenSeconds;
        // Tokens issued now expire at once, so a renewed token is no better than the revoked one.
        server.tokenSeconds = 0;
        try {
            revokeStoredToken();
            Outcome channels = new Outcome();
            NotificationUtility.getAllChannels(context, channels);
            assertFalse(channels.await().success);
            assertEquals(401, channels.code);
            // The renewal flag must be cleared after the failed call, or later renewals would be
            // blocked.
            assertFalse(NotificationHTTPManager.isTokenServiceRunning);

            // Checking the expired token, the 401 and the repeated call's check each fetch a token.
            int tokens = server.tokens.size();
            NotificationUtility.sendReadResponseToServer(context, "n-2");
            StandIns.await(() -> server.tokens.size() >= tokens + 3 && !NotificationHTTPManager.isTokenServiceRunning);
            for (int i = 0; i < 20; i++) { // time for a further round to show
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Exactly three more tokens: a further renewal would show that the rejected call
            // looped.
            assertEquals(tokens + 3, server.tokens.size());
        } finally {
            server.tokenSeconds = seconds;
        }
    }

    @Test
    public void rejectedTokenIsRenewedAndTheSameCallRepeated() throws Exception {
        // Subscribed to news, whose message n-1 is the one expected later.
        register().channels.add("news");
        revokeStoredToken();
        Outcome channels = new Outcome();
        NotificationUtility.getAllChannels(context, channels);

        assertEquals(200, channels.await().code);
        assertEquals(2, new JSONArray(channels.body).length());
        assertNotEquals("revoked", stored(AppConstants.PREF_AUTH_TOKEN));

        // Revoked again so the messages call goes through the same renew-and-repeat path.
        revokeStoredToken();
        Outcome messages = new Outcome();
        NotificationUtility.getAllMessages(context, messages);
        assertEquals(200, messages.await().code);
        assertEquals("n-1", new JSONArray(messages.body).getJSONObject(0).getString("notificationId"));
    }
}

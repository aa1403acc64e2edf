/*
 * Runs the event app through its view models as the screens would, with the application object
 * from the manifest and its Dagger component. Tests seed SharedPreferences and the events table
 * directly, then read results through the view models; LiveData results are observed until they
 * hold a value. The survey tests post to the EventServer from StandIns and check the JSON bodies
 * it recorded.
 */
package com.selnenia.irelandevent;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.selnenia.irelandevent.data.model.Result.EventDetails;
import com.selnenia.irelandevent.data.model.Result.newresults.EventVenue;
import com.selnenia.irelandevent.data.model.Result.newresults.SurveyQuestionOption;
import com.selnenia.irelandevent.data.model.response.Response;
import com.selnenia.irelandevent.data.repository.local.AppPrefs;
import com.selnenia.irelandevent.data.repository.local.DatabaseManger;
import com.selnenia.irelandevent.viewmodel.ViewModelSecondarySplash;
import com.selnenia.irelandevent.viewmodel.ViewModelSurvey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import stubs.EventServer;
import testsupport.SandboxRunner;
import testsupport.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(SandboxRunner.class)
public class EventAppTest {

    /**
     * One event with a single venue; the first placeholder is the venue id and the second its time
     * zone code.
     */
    private static final String EVENT = "{\"eventVenues\":[{\"id\":%d,\"address\":{\"countryTimeZone\":{\"timeZoneCode\":\"%s\"}}}]}";

    private EventApplication app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = (EventApplication) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(AppPrefs.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A fresh ViewModelStore each time, so every call builds a new view model instead of reusing
     * one.
     */
    private <T extends ViewModel> T viewModel(Class<T> type) {
        return new ViewModelProvider(new ViewModelStore(),
                new ViewModelProvider.AndroidViewModelFactory(app)).get(type);
    }

    /** Observes data as a screen does, until it holds a value. */
    private static <T> T await(LiveData<T> data) throws InterruptedException {
        // A no-op observer keeps the data active while the test waits.
        Observer<T> screen = value -> { };
        data.observeForever(screen);
        StandIns.await(() -> data.getValue() != null);
        data.removeObserver(screen);
        return data.getValue();
    }

    @Test
    public void appStartsFromTheManifestAndShowsTheSecondarySplashUrl() {
        assertEquals(EventApplication.class, RuntimeEnvironment.getApplication().getClass());
        // commit writes at once, so the view model built next reads the URL.
        prefs.edit().putString(AppPrefs.SECONDARY_SPLASH_URL, "https://example.org/splash.png").commit();

        assertEquals("https://example.org/splash.png", viewModel(ViewModelSecondarySplash.class).getSecondarySplashUrl());
    }

    @Test
    public void storedEventOfThePreferredIdIsShown() throws Exception {
        // The same singleton database the view models get through the component.
        DatabaseManger database = app.getComponent().databaseManger();
        for (int eventId : new int[]{7, 8}) {
            ContentValues row = new ContentValues();
            row.put("event_id", eventId);
            // Event 7 gets venue 70 and event 8 venue 80, so the venue id shows which event was
            // read.
            row.put("details", String.format(EVENT, eventId * 10, "IST"));
            database.getWritableDatabase().insert(DatabaseManger.TABLE_EVENTS, null, row);
        }
        // With event id 8 preferred, only the row of event 8 may come back.
        prefs.edit().putInt(AppPrefs.EVENT_ID, 8).commit();
        ViewModelSecondarySplash viewModel = viewModel(ViewModelSecondarySplash.class);

        List<EventDetails> shown = await(viewModel.getEvent());
        assertEquals(1, shown.size());
        assertEquals(Integer.valueOf(80), shown.get(0).getEventVenues().get(0).getId());
        assertEquals(Integer.valueOf(80), await(viewModel.getEventDetails()).get(0).getEventVenues().get(0).getId());
    }

    @Test
    public void choosingAVenueStoresItAndItsTimeZone() {
        ViewModelSecondarySplash viewModel = viewModel(ViewModelSecondarySplash.class);
        EventDetails event = new Gson().fromJson(String.format(EVENT, 12, "GMT"), EventDetails.class);
        // Stored directly; getEventVenuesSize must return it unchanged.
        prefs.edit().putInt(AppPrefs.EVENT_VENUES_SIZE, 3).commit();

        // An empty event list gives no venues, and no venue counts as selected yet.
        assertTrue(viewModel.getLocations(Collections.emptyList()).isEmpty());
        assertFalse(viewModel.isLocationSelected());
        List<EventVenue> venues = viewModel.getLocations(Collections.singletonList(event));
        viewModel.updateSelectedVenue(venues.get(0));
        assertTrue(viewModel.isLocationSelected());
        assertEquals(12, prefs.getInt(AppPrefs.SELECTED_VENUE, 0));
        assertEquals("GMT", prefs.getString(AppPrefs.SELECTED_VENUE_TIME_ZONE, null));
        assertEquals(3, viewModel.getEventVenuesSize());

        // A venue without an address keeps the time zone chosen before.
        viewModel.updateSelectedVenue(new Gson().fromJson("{\"id\":13}", EventVenue.class));
        assertEquals(13, prefs.getInt(AppPrefs.SELECTED_VENUE, 0));
        assertEquals("GMT", prefs.getString(AppPrefs.SELECTED_VENUE_TIME_ZONE, null));
    }

    @Test
    public void selectedSurveyOptionsReachTheEventServer() throws Exception {
        EventServer server = StandIns.eventServer();
        // Option 2 has no selected field and reads as false.
        List<SurveyQuestionOption> options = new Gson().fromJson(
                "[{\"id\":1,\"selected\":true},{\"id\":2},{\"id\":3,\"selected\":true}]",
                new TypeToken<List<SurveyQuestionOption>>() {}.getType());
        ViewModelSurvey viewModel = viewModel(ViewModelSurvey.class);

        Response reply = await(viewModel.saveQuestionSurveyOption(4, 5, options));
        assertEquals("success", reply.getStatus());
        assertEquals("Saved answer to question 5 of survey 4", reply.getMessage());
        // Only the ids of selected options are sent: 1 and 3.
        assertEquals("[1,3]", server.answers.get("4/5").get("options").toString());

        // subList(1, 2) holds only option 2, which is unselected, so an empty list is sent.
        await(viewModel.saveQuestionSurveyOption(4, 6, options.subList(1, 2)));
        assertEquals("[]", server.answers.get("4/6").get("options").toString());
    }

    @Test
    public void freeTextSurveyAnswerReachesTheEventServer() throws Exception {
        EventServer server = StandIns.eventServer();

        Response reply = await(viewModel(ViewModelSurvey.class).saveQuestionSurveyOption(9, 2, "More food stalls"));
        assertEquals("success", reply.getStatus());
        JsonObject answer = server.answers.get("9/2");
        assertEquals("More food stalls", answer.get("freeText").getAsString());
        // The options field is left out of the body, not sent empty.
        assertFalse(answer.has("options"));
    }
}

/*
 * Reads and writes the event app's settings in one private SharedPreferences file, each under its
 * own key constant; every method opens the file through prefs(context). Getters return defaults
 * when a key was never written: 0 for the ints and an empty string for the URL. Setters write with
 * apply(), so the new value can be read back at once while the disk write finishes later.
 */
package com.selnenia.irelandevent.data.repository.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in the "AppPrefs" preferences file.
 */
public class AppPrefs {

    public static final String PREFS_NAME = "AppPrefs";
    public static final String EVENT_ID = "event_id";
    public static final String SELECTED_VENUE = "selected_venue";
    public static final String SELECTED_VENUE_TIME_ZONE = "selected_venue_time_zone";
    public static final String EVENT_VENUES_SIZE = "event_venues_size";
    public static final String SECONDARY_SPLASH_URL = "secondary_splash_url";

    /**
     * Opened by name on each call rather than cached, so any Context of the app reaches the same
     * file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getEventId(Context context) {
        return prefs(context).getInt(EVENT_ID, 0);
    }

    /**
     * Always returns a non-null Integer, boxed from getInt, with 0 when no venue was stored.
     */
    public static Integer getSelectedVenue(Context context) {
        return prefs(context).getInt(SELECTED_VENUE, 0);
    }

    /**
     * venueId is unboxed for putInt, so a null argument throws NullPointerException before
     * anything is written.
     */
    public static void setSelectedVenue(Context context, Integer venueId) {
        prefs(context).edit().putInt(SELECTED_VENUE, venueId).apply();
    }

    public static void setSelectedVenueTimeZone(Context context, String timeZoneCode) {
        prefs(context).edit().putString(SELECTED_VENUE_TIME_ZONE, timeZoneCode).apply();
    }

    public static int getEventVenuesSize(Context context) {
        return prefs(context).getInt(EVENT_VENUES_SIZE, 0);
    }

    public static String getSecondarySplashUrl(Context context) {
        return prefs(context).getString(SECONDARY_SPLASH_URL, "");
    }
}

package com.selnenia.irelandevent.data.model.Result.newresults;

/**
 * The time zone of a venue's country, filled by Gson.
 */
public class CountryTimeZone {

    private String timeZoneCode;

    public String getTimeZoneCode() {
        return timeZoneCode;
    }
}

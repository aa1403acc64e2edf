package com.selnenia.irelandevent.data.model.Result.newresults;

/**
 * The address of a venue, filled by Gson.
 */
public class Address {

    private CountryTimeZone countryTimeZone;

    public CountryTimeZone getCountryTimeZone() {
        return countryTimeZone;
    }
}

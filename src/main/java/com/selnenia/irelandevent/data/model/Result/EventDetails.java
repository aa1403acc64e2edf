package com.selnenia.irelandevent.data.model.Result;

import com.selnenia.irelandevent.data.model.Result.newresults.EventVenue;

import java.util.List;

/**
 * An event as the app keeps it, filled by Gson.
 */
public class EventDetails {

    private List<EventVenue> eventVenues;

    public List<EventVenue> getEventVenues() {
        return eventVenues;
    }
}

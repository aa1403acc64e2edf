package com.selnenia.irelandevent.data.model.Result.newresults;

/**
 * A venue of an event, filled by Gson.
 */
public class EventVenue {

    private Integer id;
    private Address address;

    public Integer getId() {
        return id;
    }

    public Address getAddress() {
        return address;
    }
}

package com.selnenia.irelandevent.data.model.response;

/**
 * The event server's reply, filled by Gson.
 */
public class Response {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}

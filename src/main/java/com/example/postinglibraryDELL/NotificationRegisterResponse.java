package com.example.postinglibraryDELL;

/**
 * Gson model of the notification server's reply to /instances/store: {"payload":{"instanceId":...}}.
 */
public class NotificationRegisterResponse {

    private Payload payload;

    public Payload getPayload() {
        return payload;
    }

    public static class Payload {

        private String instanceId;

        public String getInstanceId() {
            return instanceId;
        }
    }
}

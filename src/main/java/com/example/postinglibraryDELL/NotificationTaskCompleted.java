/*
 * Receives NotificationNetworkTask results: status code, body or error text, and the auth token.
 */
package com.example.postinglibraryDELL;

public interface NotificationTaskCompleted {

    void onNotificationSuccess(int sCode, String response, String token);
    void onNotificationFailure(int fCode, String reason, String token);
}

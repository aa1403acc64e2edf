/*
 * Runs one notification HTTP call on a background thread and reports the result to a listener on
 * the main thread. The method key given to the constructor picks, in doInBackground, which
 * NotificationHTTPManager call to make. onPostExecute then sorts the NotificationResponse into
 * success or failure. When a success body mentions access_token, it pulls the token out and passes
 * it to the listener. Being an AsyncTask, each instance can be executed only once.
 */
package com.example.postinglibraryDELL;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationNetworkTask extends AsyncTask<Void, Void, NotificationResponse> {

    private NotificationHTTPManager mHttpManager;
    /**
     * Must equal one of the AppConstants request keys. Any other value matches no case, leaves the
     * response null and ends as the 1000 failure.
     */
    private String mMethodToBeCalled;
    private NotificationTaskCompleted mListener;
    private String mAuthToken;

    /**
     * Only the RegisterUserRequest and DownloadMedia cases read this. It is null when the
     * three-argument constructor is used.
     */
    private String extraMessageToBePassed;

    public NotificationNetworkTask(String methodTypeToBeCalled, NotificationHTTPManager httpManager, NotificationTaskCompleted listener) {
        this.mMethodToBeCalled = methodTypeToBeCalled;
        this.mHttpManager = httpManager;
        this.mListener = listener;
    }

    protected NotificationNetworkTask(String methodTypeToBeCalled, NotificationHTTPManager httpManager, String token, String msgTobePassed, NotificationTaskCompleted listener) {
        this.mMethodToBeCalled = methodTypeToBeCalled;
        this.mHttpManager = httpManager;
        this.mListener = listener;
        this.mAuthToken = token;
        this.extraMessageToBePassed = msgTobePassed;
    }

    @Override
    protected NotificationResponse doInBackground(Void... params) {
        NotificationResponse response = null;
        switch (mMethodToBeCalled){
            // Passes an empty string to getToken whatever mAuthToken holds.
            case AppConstants.OAuthTokenRequest: response = mHttpManager.getToken("");
                break;
            case AppConstants.RegisterUserRequest: response = mHttpManager.registerUserInfo(extraMessageToBePassed);
                break;
            case AppConstants.GetAllChannels: response = mHttpManager.getAllChannels();
                break;
            case AppConstants.SubscribeDeviceRequest: response = mHttpManager.subscribeToChannel();
                break;
            case AppConstants.UnsubscribeDeviceRequest: response = mHttpManager.unsubscribeDevice();
                break;
            case AppConstants.UnRegisterDeviceRequest: response = mHttpManager.unRegisterDevice();
                break;
            case AppConstants.GetAllMessages: response = mHttpManager.getAllMessages();
            break;
            case AppConstants.DownloadMedia: response = mHttpManager.getMediaFiles(extraMessageToBePassed);
            break;
            case AppConstants.DeviceLocation: response = mHttpManager.updateDeviceLocation();
            break;
        }
        return response;
    }

    @Override
    protected void onPostExecute(NotificationResponse response) {
        // A null response comes either from an unmatched method key or from the manager returning
        // null. Either way it is reported as code 1000.
        if (response != null) {
                if (response.responseCode == 200 || response.responseCode == 201) {
                    // response returned from server
                    if (response.response.contains("access_token")) {
                        try {
                            mAuthToken = new JSONObject(response.response).optString("access_token");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    mListener.onNotificationSuccess(response.responseCode, response.response, mAuthToken);
                } else {
                    mListener.onNotificationFailure(response.responseCode, response.errorMessage, mAuthToken);
                }
            } else {
                mListener.onNotificationFailure(1000, "Some Exception Happened", mAuthToken);
            }
    }
}

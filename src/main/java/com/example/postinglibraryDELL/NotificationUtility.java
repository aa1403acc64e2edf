/*
 * Wraps each push-notification server operation in a static call that first makes sure the stored
 * access token is usable and then starts a background network task, passing its outcome to the
 * caller's listener. The token check reads the expiry time through PreferenceHelper. When that
 * time has passed, the check blocks until a new token request returns, and unless that request
 * gives 200 the operation is dropped and the listener is never called. Receipt, read and
 * activation updates use the inner sendResponseTask instead. After a 401 it fetches a token and
 * repeats the call through the same public methods, using the shared isRepeatingResponse flag to
 * mark the repeated task.
 */
package com.example.postinglibraryDELL;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtility
{
    public static String TAG = NotificationUtility.class.getName();

    /**
     * Set while a sendResponseTask repeats its call after a 401, so that the repeated task is
     * marked as the one retry.
     */
    private static boolean isRepeatingResponse;

    /**
     * This function used to get the access token from server.
     * It takes two parameters, Context of the calling Activity and the notification listener.
     */
    public static void getMAuthToken(Context context,final NotificationTaskCompleted listener){
        // The wrapper forwards both outcomes unchanged, with the same response code, body and
        // token.
        new NotificationNetworkTask("OAuthTokenRequest",new NotificationHTTPManager(context),new NotificationTaskCompleted() {
            @Override
            public void onNotificationSuccess(int code, String result, String token) {
                listener.onNotificationSuccess(code,result,token);
            }

            @Override
            public void onNotificationFailure(int code, String result, String token) {
                listener.onNotificationFailure(code,result,token);
            }
        }).execute();
    }

    /**
     * This function used to  register user and device to the server
     */
    public static void registerUserAndDevice(Context context,String accessToken, String rgData,final NotificationTaskCompleted listener){
        if (checkForTokenValidity(context, accessToken)) {
            new NotificationNetworkTask("RegisterUser",new NotificationHTTPManager(rgData,context),accessToken,rgData,new NotificationTaskCompleted() {
                @Override
                public void onNotificationSuccess(int code, String result, String token) {
                    listener.onNotificationSuccess(code,result,token);
                }

                @Override
                public void onNotificationFailure(int code, String result, String token) {
                    listener.onNotificationFailure(code,result,token);
                }
            }).execute();
        }
    }

    /**
     * This function checks for the token validity
     */
    private static boolean checkForTokenValidity(Context context, String accessToken) {
        if(isTokenExpired(context)){
            int responseStatusCode = getNewAccessToken(context,accessToken);
            if(responseStatusCode == 200){//Token Eligible
                return true;
            }else{//Token NOT Eligible
                return false;
            }
        }else{
            return true;
        }
    }

    /**
     * This method returns true if generated token expires otherwise return false
     */
    private static boolean isTokenExpired(Context context){
        long currentTimeStamp = System.currentTimeMillis();
        if(PreferenceHelper.getInstance().getLongValue(context,"access_token_expires_in")!=0 && currentTimeStamp==PreferenceHelper.getInstance().getLongValue(context,"access_token_expires_in")){
            return true;
        }
        else if(currentTimeStamp<PreferenceHelper.getInstance().getLongValue(context,"access_token_expires_in")){
            return false;
        }else{//Token expired
            return true;
        }
    }

    /**
     * This method returns the status code of the network call response
     */
    private static int getNewAccessToken(Context context, String accessToken) {
        // A one-element array is used because the anonymous listener cannot assign a captured
        // local. It holds 0 unless the token request returns a response.
        final int[] responseStatusCode = {0};
        AsyncTask<Void, Void, NotificationResponse> tokenTask = new NotificationNetworkTask("OAuthTokenRequest",new NotificationHTTPManager(accessToken,context),new NotificationTaskCompleted() {
            @Override
            public void onNotificationSuccess(int code, String result, String token) {
                responseStatusCode[0] = code;
            }

            @Override
            public void onNotificationFailure(int code, String result, String token) {
                responseStatusCode[0] = code;
            }
        }).execute();
        try {
            // Waits for the token request, so the caller's check sees its status code.
            responseStatusCode[0] = tokenTask.get().responseCode;
        } catch (InterruptedException | ExecutionException e) {
            // On interruption or a task exception the code keeps 0 or whatever a listener wrote,
            // which checkForTokenValidity treats as not eligible.
            e.printStackTrace();
        }

        return responseStatusCode[0];
    }

    /**
     * This function will return all channel list available to the requested by server
     */
    public static void getAllChannels(Context context,final NotificationTaskCompleted listener){
        // The empty string matters only if a renewal is needed, as the token handed to that
        // request's HTTP manager.
        if (checkForTokenValidity(context, "")) {
            new NotificationNetworkTask("GetChannels",new NotificationHTTPManager(context),new NotificationTaskCompleted() {
                @Override
                public void onNotificationSuccess(int code, String result, String token) {
                    listener.onNotificationSuccess(code,result,token);
                }

                @Override
                public void onNotificationFailure(int code, String result, String token) {
                    listener.onNotificationFailure(code,result,token);
                }
            }).execute();
        }
    }

    /**
     * The checked channel names are handed to the HTTP manager together with the context; if the
     * token check fails the listener is never called.
     */
    public static void subscribeToChannels(Context context,ArrayList<String> checkedChannels,final NotificationTaskCompleted listener){

        if (checkForTokenValidity(context, "")) {
            new NotificationNetworkTask("SubscribeDevivce",new NotificationHTTPManager(context,checkedChannels),new NotificationTaskCompleted() {
                @Override
                public void onNotificationSuccess(int code, String result, String token) {
                    listener.onNotificationSuccess(code,result,token);
                }

                @Override
                public void onNotificationFailure(int code, String result, String token) {
                    listener.onNotificationFailure(code,result,token);
                }
            }).execute();
        }
    }

    /**
     * Only the single channel name is handed to the HTTP manager; like the other calls it does
     * nothing when the token check fails.
     */
    public static void unsubscribeDevice(Context context,String channelNameToRemove,final NotificationTaskCompleted listener){

        if (checkForTokenValidity(context, "")) {
            new NotificationNetworkTask("UnsubscribeDevivce",new NotificationHTTPManager(context,channelNameToRemove),new NotificationTaskCompleted() {
                @Override
                public void onNotificationSuccess(int code, String result, String token) {
                    listener.onNotificationSuccess(code,result,token);
                }

                @Override
                public void onNotificationFailure(int code, String result, String token) {
                    listener.onNotificationFailure(code,result,token);
                }
            }).execute();
        }
    }

    public static void deleteDevice(Context context,final NotificationTaskCompleted listener){

        if (checkForTokenValidity(context, "")) {
            new NotificationNetworkTask("UnRegisterDevivce",new NotificationHTTPManager(context),new NotificationTaskCompleted() {
                @Override
                public void onNotificationSuccess(int code, String result, String token) {
                    listener.onNotificationSuccess(code,result,token);
                }

                @Override
                public void onNotificationFailure(int code, String result, String token) {
                    listener.onNotificationFailure(code,result,token);
                }
            }).execute();
        }
    }

    /**
     * Posts a JSON body with the stored instance_id and the given notification_id to setReceived.
     * Only on success does it chain sendReadResponseToServer for the same notification, and
     * failures are dropped.
     */
    public static void sendReceiveResponseToServer(Context context,String notification_id){

        if (checkForTokenValidity(context, "")) {
            NotificationHTTPManager notificationHTTPManager = new NotificationHTTPManager(context);
            String instanceID = PreferenceHelper.getInstance().getStringValue(context,"instance_id");
            String accessToken = PreferenceHelper.getInstance().getStringValue(context,"access_token");
            JSONObject params = new JSONObject();
            try {
                params.put("instance_id",instanceID);
                params.put("notification_id",notification_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // isActive is false here because only the activation path reads it, when a 401 retry
            // rebuilds that call.
            new sendResponseTask(accessToken, "/notifications/setReceived",notificationHTTPManager,context,false,params.toString(),new NotificationTaskCompleted() {
                @Override
                public void onNotificationSuccess(int code, String result, String token) {
                    sendReadResponseToServer(context,notification_id);
                }

                @Override
                public void onNotificationFailure(int code, String result, String token) {}
            }).execute("POST");
        }
    }

    /**
     * Sends the same body as the receipt call but to setRead; both outcomes are ignored, so this
     * ends the receipt chain.
     */
    public static void sendReadResponseToServer(Context context,String notification_id){

        if (checkForTokenValidity(context, "")) {
            NotificationHTTPManager notificationHTTPManager = new NotificationHTTPManager(context);
            String instanceID = PreferenceHelper.getInstance().getStringValue(context, "instance_id");
            String accessToken = PreferenceHelper.getInstance().getStringValue(context, "access_token");
            JSONObject params = new JSONObject();
            try {
                params.put("instance_id", instanceID);
                params.put("notification_id", notification_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            new sendResponseTask(accessToken, "/notifications/setRead", notificationHTTPManager, context, false, params.toString(), new NotificationTaskCompleted() {
                @Override
                public void onNotificationSuccess(int code, String result, String token) {

                }

                @Override
                public void onNotificationFailure(int code, String result, String token) {
                }
            }).execute("POST");
        }
    }

    /**
     * Picks the activate or inactivate path, appends the stored instance id as the instanceId
     * query value and sends a GET with an empty body. Example: isActive true and instance id abc
     * gives /instances/activate?instanceId=abc. isActive is kept on the task so a 401 retry can
     * call this method again with the same value.
     */
    public static void changeNotificationStatus(Context context,boolean isActive){
        if (checkForTokenValidity(context, "")) {
            NotificationHTTPManager notificationHTTPManager = new NotificationHTTPManager(context);
            String instanceID = PreferenceHelper.getInstance().getStringValue(context,"instance_id");
            String accessToken = PreferenceHelper.getInstance().getStringValue(context,"access_token");
            String url;
            if(isActive){
                url = "/instances/activate?instanceId=";
            }else{
                url = "/instances/inactivate?instanceId=";
            }
            url+=instanceID;
            new sendResponseTask(accessToken, url,notificationHTTPManager,context,isActive,"",new NotificationTaskCompleted() {
                @Override
                public void onNotificationSuccess(int code, String result, String token) {}

                @Override
                public void onNotificationFailure(int code, String result, String token) {}
            }).execute("GET");
        }
    }

    /**
     * Sends one request through commonNetworkCall using the HTTP method given to execute and turns
     * the response into a status string for the listener.
     */
    private static class sendResponseTask extends AsyncTask<String, Integer, String>
    {
        String mAuthToken;
        String urlToAppend;
        NotificationHTTPManager mHttpManager;
        Context mContext;
        boolean isActive;
        /**
         * JSON body text; the 401 path parses it again to recover notification_id.
         */
        String mParams;
        /**
         * Field initializers run during construction, so this copies the flag as it stands when
         * the task is created. A task built inside the 401 success callback, while the flag is
         * true, is marked as the repeat.
         */
        boolean isRepeat = isRepeatingResponse;
        private NotificationTaskCompleted mListener;

        protected sendResponseTask(String authToken, String urlToAppend,NotificationHTTPManager notificationHTTPManager,Context context,boolean isActive,String param,NotificationTaskCompleted listener) {
            this.mAuthToken = authToken;
            this.urlToAppend = urlToAppend;
            mHttpManager = notificationHTTPManager;
            mContext = context;
            this.isActive = isActive;
            mListener = listener;
            mParams = param;
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the method passed to execute, "POST" or "GET" in this class.
            HttpsURLConnection httpsURLConnection = mHttpManager.commonNetworkCall(urlToAppend,this.mParams, params[0], mAuthToken);
            String result = null;
            try
            {
                int responseStatusCode = httpsURLConnection.getResponseCode();
                switch (responseStatusCode)
                {
                    case 200:
                        String response = mHttpManager.parseReponse(httpsURLConnection.getInputStream());
                        try
                        {
                            // Only the status field of a 200 body becomes the result. optString
                            // gives an empty string when the field is absent, which later counts
                            // as success, while a body that is not JSON leaves result null.
                            result = new JSONObject(response).optString("status");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    case 401:  // Unauthorized (Token expire): fetch a new token and repeat the request
                        // The retry goes back through the public methods, so it repeats the token
                        // check and, for setReceived, the follow-up setRead. result stays null on
                        // this path, so onPostExecute reports code 1000 while the retry runs on
                        // its own. A repeated call that gets 401 again is not repeated.
                        if (isRepeat) break;
                        getMAuthToken(mContext, new NotificationTaskCompleted()
                        {
                            @Override
                            public void onNotificationSuccess(int code, String result, String token)
                            {
                                // The public methods check the token and build their new task
                                // before returning, so that task's constructor sees true, and the
                                // flag is cleared right after.
                                isRepeatingResponse = true;
                                if(urlToAppend.contains("setReceived")){
                                    try {
                                        JSONObject body = new JSONObject(mParams);
                                        sendReceiveResponseToServer(mContext,body.optString("notification_id"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else if(urlToAppend.contains("setRead")){
                                    try {
                                        JSONObject body = new JSONObject(mParams);
                                        sendReadResponseToServer(mContext,body.optString("notification_id"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    // Any path other than setReceived or setRead is taken as the
                                    // activation call and rebuilt from isActive.
                                    changeNotificationStatus(mContext,isActive);
                                }
                                isRepeatingResponse = false;
                            }

                            @Override
                            public void onNotificationFailure(int code, String result, String token)
                            {
                                // If no new token is obtained, the original request is only logged
                                // and not repeated.
                                Log.d("Error Response", "response---" + result + "---" + token);
                            }

                        });
                        break;
                    default:
                        // Any other status returns the error body as the result, so onPostExecute
                        // decides between success and failure from its text.
                        result = mHttpManager.parseReponse(httpsURLConnection.getErrorStream());
                        break;
                }
            }
            catch (Exception e)
            {
                // An exception leaves result null unless a branch had already set it.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Success or failure is chosen by whether the text contains "Error", not by the HTTP
            // status. A 200 with status "ok" reports 200, an error body containing Error reports
            // 500, and null (after a 401, a non-JSON body or an exception) reports 1000.
            if(result!=null) {
                if (!result.contains("Error")) {
                    mListener.onNotificationSuccess(200, result, "");
                } else {
                    mListener.onNotificationFailure(500, result, "");
                }
            }else{
                mListener.onNotificationFailure(1000,"Some Exception Happened","");
            }
        }
    }

    /**
     * Forwards both outcomes of the message request unchanged; the listener is not called when the
     * token check fails.
     */
    public static void getAllMessages(Context context, final NotificationTaskCompleted listener){
        if (checkForTokenValidity(context, "")) {
            new NotificationNetworkTask("GetMessages",new NotificationHTTPManager(context),new NotificationTaskCompleted() {
                @Override
                public void onNotificationSuccess(int code, String result, String token) {
                    listener.onNotificationSuccess(code,result,token);
                }

                @Override
                public void onNotificationFailure(int code, String result, String token) {
                    listener.onNotificationFailure(code,result,token);
                }
            }).execute();
        }
    }

    /**
     * Unlike the other calls, the HTTP manager here gets only the location text and no context.
     */
    public static void updateDeviceLocation(Context context,String currentLocationDetails,final NotificationTaskCompleted listener){

        if (checkForTokenValidity(context, "")) {
            new NotificationNetworkTask("DeviceLocation",new NotificationHTTPManager(currentLocationDetails),new NotificationTaskCompleted() {
                @Override
                public void onNotificationSuccess(int code, String result, String token) {
                    listener.onNotificationSuccess(code,result,token);
                }

                @Override
                public void onNotificationFailure(int code, String result, String token) {
                    listener.onNotificationFailure(code,result,token);
                }
            }).execute();
        }
    }
}

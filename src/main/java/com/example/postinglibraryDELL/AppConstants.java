/*
 * Holds shared string keys. Most are request-type names that NotificationNetworkTask switches on
 * to choose an HTTP call. The rest name a properties file, keys read from it, and preference keys
 * for the auth token and instance id.
 */
package com.example.postinglibraryDELL;

public class AppConstants {

    public static final String NOTIFICATION_ID = "notificationId";
    public static final String INSTANCE_ID = "instanceId";
    /**
     * The request-type keys from here to DownloadMedia are case labels in
     * NotificationNetworkTask.doInBackground. That switch compares string contents, so two of
     * these keys sharing one value would not compile.
     */
    public static final String OAuthTokenRequest = "OAuthTokenRequest";
    public static final String RegisterUserRequest = "RegisterUser";
    public static final String SubscribeDeviceRequest = "SubscribeDevivce";
    public static final String UnsubscribeDeviceRequest = "UnsubscribeDevivce";
    public static final String UnRegisterDeviceRequest = "UnRegisterDevivce";
    public static final String DeviceLocation = "DeviceLocation";
    public static final String GetAllMessages = "GetMessages";
    public static final String GetAllChannels = "GetChannels";
    public static final String DownloadMedia = "DownloadMedia";
    public static final String propertyFileName = "notification_properties.properties";
    public static final String INST_ID = "instance_id";
    public static final String baseURLName = "baseURL";
    public static final String tokenURLName = "tokenURL";
    public static final String insType = "instanceType";
    public static final String appId = "appId";
    public static final String apiKey = "apiKey";
    public static final String clientId = "client_id";
    public static final String clientSecret = "client_secret";
    public static final String grantType = "grant_type";
    public static final String PREF_NAME = "AndroidKeyStore";
    /**
     * This is the same text as the JSON field that NotificationNetworkTask.onPostExecute looks for
     * in a success body, though that method uses its own literal.
     */
    public static final String PREF_AUTH_TOKEN = "access_token";
    public static final String PREF_AUTH_TOKEN_EXPIRE_TIME = "access_token_expires_in";
    public static final String PREF_INSTANCE_ID = "instance_id";
    public static final String INVALID_AUTH = "Invalid Authentication";

}

/*
 * Wraps the REST calls an Android app makes to a push-notification back end: getting an access
 * token, registering the device with user data, listing channels, subscribing and unsubscribing,
 * updating the device's country, listing messages, downloading media and unregistering. Settings
 * such as the base URL, client credentials, api key and app id come from a properties asset
 * through readPropertiesFile. Most requests go through commonNetworkCall with the stored access
 * token as a Bearer header. A 401 whose body holds "Invalid Authentication" makes the method call
 * getToken with its own name; getToken stores a fresh token and re-runs that method through
 * returnFromTokenService. All fields are static, so a constructor must set mContext before any
 * call that reads assets or preferences, and values given to one instance are seen by every other.
 * encrypt and decrpyt keep a string in an app file, encrypted with an RSA key pair held in the
 * Android Keystore.
 */
package com.example.postinglibraryDELL;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HttpsURLConnection;
import javax.security.auth.x500.X500Principal;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHTTPManager {

    private static final String TAG = NotificationHTTPManager.class.getName();
    /**
     * Every asset, preference and package lookup below reads this field. It is static, so the last
     * constructor given a context sets it for all instances, and the country-only constructor
     * relies on one having been set earlier.
     */
    static Context mContext;
    /**
     * Read only by unsubscribeDevice, which sends "" when it is null; both unsubscribeDevice and
     * updateDeviceLocation set it back to null.
     */
    static String mChannelId;
    /**
     * Sent as "country" by updateDeviceLocation; it stays empty unless the country constructor has
     * run.
     */
    static String mCountry = "";
    /**
     * Set only by the (String, Context) constructor and read when a token refresh replays
     * registration.
     */
    static String mUserData;
    /**
     * Channel ids sent by subscribeToChannel, which rejects a null or empty list before any
     * network call.
     */
    static ArrayList<String> mChannels;
    static ArrayList<Integer> mInstanceId;
    /**
     * Device push token taken from the "token" key of the user data in registerUserInfo. getToken
     * reads it to choose its reply while another token request is running.
     */
    static String mToken;
    /**
     * Holds the last URL passed to getMediaFiles, so a token refresh can repeat the same download.
     */
    static String mMediaUrl = "";
    /**
     * Set to true when getToken starts a request and reset when it finishes. The replayed method
     * runs while it is still true, so a second 401 during the replay does not start another token
     * request.
     */
    static boolean isTokenServiceRunning;


    /**
     * Sets only the shared context; every other static field keeps its current value.
     */
    public NotificationHTTPManager(Context context) {
        this.mContext = context;
    }

    /**
     * Leaves mContext unchanged, so calls made through this instance use whatever context an
     * earlier constructor stored.
     */
    public NotificationHTTPManager(String country) {
        this.mCountry = country;
    }

    /**
     * userData is what a token-refresh retry of registerUserInfo sends.
     */
    public NotificationHTTPManager(String userData, Context context) {
        this.mContext = context;
        this.mUserData = userData;
    }

    /**
     * The channel id is used once: unsubscribeDevice clears it after its request.
     */
    public NotificationHTTPManager(Context context, String channelID) {
        this.mContext = context;
        this.mChannelId = channelID;
    }

    /**
     * The list is stored as given, not copied, so later changes to it by the caller show up in
     * subscribeToChannel.
     */
    public NotificationHTTPManager(Context context, ArrayList<String> channelIds) {
        this.mContext = context;
        this.mChannels =channelIds;
    }


    /**
     * This  method is used to read the properties file
     * @param field used to get the value of property
     * @return value
     */
    protected static String readPropertiesFile(String field) {
        // Every failure path returns "": a missing asset file, a missing key, or an IOException
        // while reading.
        String value = "";
        AssetManager assetManager = mContext.getAssets();
        try {
           // Checking the root asset names first means a missing properties file yields "" instead
           // of an exception from open.
           List<String> assets = Arrays.asList(mContext.getResources().getAssets().list(""));
            if (assets.contains("notification_properties.properties")) {
                Properties properties = new Properties();
                InputStream inputStream = assetManager.open("notification_properties.properties");
                properties.load(inputStream);
                inputStream.close();
                // The second argument makes a missing key return "" rather than null.
                value = properties.getProperty(field, "");
            }

        } catch (IOException e) {
            Log.e("Error", e.getMessage());
        }
        return value;
    }

    /* Getting the access token from the token server in order to send all requests */
    protected NotificationResponse getToken(String methodToforward) {

        HttpResponse response = null;
        NotificationResponse mResponse = null;

        if(isTokenServiceRunning)  {
            Log.d(TAG,"Already A Task Is Running For Token -- Method To Forward --- "+methodToforward);
            // While another token request runs, no new request is made. This is the forwarded
            // call getting another 401, so it is not forwarded again: unless the device token is
            // empty, the 401 is returned. With an empty one a 200 response wrapping the stored
            // access token is returned.
            if (mToken == null || !mToken.isEmpty()) {
                mResponse = new NotificationResponse(401, "Error", "Invalid Authentication");

            } else {

                JSONObject mPayload = new JSONObject();
                try {
                    mPayload.put("access_token", PreferenceHelper.getInstance().getStringValue(mContext, "access_token"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mResponse = new NotificationResponse(200, mPayload.toString());
            }
            return mResponse;
        }

        // The flag is set before the network call, so any getToken call that happens during the
        // replay below takes the early-return branch.
        isTokenServiceRunning = true;

        // All four values come from the properties asset; a missing key adds an empty value to the
        // form body.
        String mGrantType = readPropertiesFile("grant_type");
        String mClientID = readPropertiesFile("client_id");
        String mClientSecret = readPropertiesFile("client_secret");
        String mTokenURL = readPropertiesFile("tokenURL");

        // Builds a form body such as grant_type=a&client_id=b&client_secret=c from the values as
        // read.
        String postParams = "grant_type=" + mGrantType + "&client_id=" + mClientID + "&client_secret=" + mClientSecret;
        HttpClient httpclient = new DefaultHttpClient();


        if (httpclient.getParams().getParameter(CoreProtocolPNames.USER_AGENT) != null) {
            httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, httpclient.getParams()
                    .getParameter(CoreProtocolPNames.USER_AGENT).toString());
        }



        HttpPost httpPost = new HttpPost(mTokenURL);

        httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        httpPost.setHeader("Accept", "application/json");

        try {
            StringEntity se = new StringEntity(postParams, "UTF8");
            httpPost.setEntity(se);


            response = httpclient.execute(httpPost);

            // Only a 200 is parsed. Any other status returns its code together with the status
            // line's reason phrase.
            if (response.getStatusLine().getStatusCode() == 200) {

                String responseString = EntityUtils.toString(response.getEntity());

                mResponse = new NotificationResponse(response.getStatusLine().getStatusCode(), responseString);

                // A blank 200 body is returned unchanged, without saving a token or replaying the
                // forwarded method.
                if (mResponse.response.trim().length() > 0) {
                    JSONObject json_data = new JSONObject(mResponse.response);


                    String accessToken = json_data.getString("access_token");
                    // expires_in is read as a string and converted with Long.valueOf. A
                    // non-numeric value throws, and because the status was 200 the catch below
                    // turns it into a 500.
                    String tokenExpiresIn = json_data.getString("expires_in");

                    PreferenceHelper.getInstance().setStringValue(mContext,"access_token", accessToken);
                    // The stored expiry is an absolute time in milliseconds; for example,
                    // expires_in "3600" stores now + 3,600,000.
                    PreferenceHelper.getInstance().setLongValue(mContext,"access_token_expires_in", System.currentTimeMillis() + Long.valueOf(tokenExpiresIn) * 1000);

                    // When a method name is given, the caller gets the replayed call's result
                    // instead of the token response itself.
                    if(methodToforward != null && !methodToforward.isEmpty())
                        mResponse = returnFromTokenService(mResponse, methodToforward);
                    else
                        mResponse = new NotificationResponse(response.getStatusLine().getStatusCode(),responseString);

                    Log.d(TAG, "== Token Service success ");
                    Log.d(TAG, " === Token Service success access_token");
                }
            } else {
                Log.d(TAG, "Token Service Failed -- " + response.getStatusLine().getReasonPhrase());
                mResponse = new NotificationResponse(response.getStatusLine().getStatusCode(), "Error", response.getStatusLine().getReasonPhrase());
            }

        } catch (Exception e) {
            Log.d(TAG, "Token Service Exception -- " + e.getMessage());
            // With a non-200 status the exception message is returned under that status; otherwise
            // it becomes a 500. For example, a 200 body that lacks access_token ends up as a 500.
            if (response != null && response.getStatusLine().getStatusCode() != 200) {
                mResponse = new NotificationResponse(response.getStatusLine().getStatusCode(), "Error", e.getMessage());
            } else {
                mResponse = new NotificationResponse(500, "Error", e.getMessage());
            }
        }
        // Reached after both the try and the catch, so the guard is reset whether the request
        // succeeded or failed.
        isTokenServiceRunning = false;
        return mResponse;
    }


    /**
     * This method is used to register the user data to server
     * @param userData
     * @return response
     */
    protected NotificationResponse registerUserInfo(String userData) {

        String userName = null;
        String ntId = null;
        String email = null;
        String badgeId = null;
        String os = null;

        // The token is read before the request, so a replay after a refresh reads the newly stored
        // one.
        String mAccessToken = PreferenceHelper.getInstance().getStringValue(mContext, "access_token");
        JSONObject jsonObject;
        try {
            // optString gives "" for a missing key. Malformed JSON leaves all five locals null and
            // leaves mToken as it was.
            JSONObject object = new JSONObject(userData);
            userName = object.optString("userName");
            ntId = object.optString("ntId");
            email = object.optString("email");
            badgeId =object.optString("badgeId");
            // Setting mToken here also changes what getToken does while another token request is
            // running.
            mToken =object.optString("token");
            os = object.optString("os");
        }catch (JSONException e){
            e.printStackTrace();
        }


        JSONObject payloadObject = new JSONObject();
        try {

            // If the package lookup fails, an empty PackageInfo is used instead. Its versionName
            // is null, and putting a null value into a JSONObject removes the key, so appVersion
            // is left out.
            PackageInfo pInfo = new PackageInfo();
            try {
                pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e1) {
                Log.e("Error", e1.getMessage());
            }

            JSONObject customObject = new JSONObject();
            customObject.put("userName",userName);
            customObject.put("ntId",ntId);
            customObject.put("email",email);
            customObject.put("badgeId",badgeId);

            Log.d(TAG,"Custom Setting---> "+customObject.toString());


            // Payload sent to /instances/store. Null values, such as user fields left null by a
            // parse failure, are dropped from the JSON.
            payloadObject.put("apiKey", readPropertiesFile("apiKey"));
            payloadObject.put("deviceName", Build.MODEL);
            payloadObject.put("deviceType", Build.TYPE);
            payloadObject.put("os", os);
            payloadObject.put("osVersion", Build.VERSION.SDK_INT);
            // The country sent here comes from the device locale, not from mCountry.
            payloadObject.put("country", mContext.getResources().getConfiguration().locale.getCountry());
            payloadObject.put("token", mToken);
            payloadObject.put("appVersion", pInfo.versionName);
            payloadObject.put("user",customObject);

          } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpsURLConnection client = null;
        NotificationResponse response = null;
        try {


            // Wrapped into the 200 and 201 responses as their third field.
            jsonObject = new JSONObject();
            jsonObject.put("access_token", mAccessToken);
            Log.d(TAG, "access token ---> ");

            // commonNetworkCall returns null if it could not open the connection. The
            // getResponseCode call below then throws, the inner catch sees a null client, and the
            // result is a 500.
            client = commonNetworkCall("/instances/store", payloadObject.toString() , "POST", mAccessToken);

            try {

                // The first getResponseCode call reads the status line. Later calls on the same
                // connection return the cached code, so the repeated calls below do not send the
                // request again.
                switch (client.getResponseCode()) {
                    case 200:
                        String responseString = parseReponse(client.getInputStream());
                        response = new NotificationResponse(client.getResponseCode(), responseString ,jsonObject.toString(), true);

                        // The instance id stored from this reply is what subscribe, unsubscribe,
                        // location, messages and unregister send later. A reply without a payload
                        // throws here and, since the status is 200, becomes a 500.
                        NotificationRegisterResponse notificationRegisterResponse = new Gson().fromJson(responseString, NotificationRegisterResponse.class);

                        /*Storing the Instance id to  shared preference*/
                        PreferenceHelper.getInstance().setStringValue(mContext,"instance_id",notificationRegisterResponse.getPayload().getInstanceId());
                        break;
                    case 201:
                        response = new NotificationResponse(201,  parseReponse(client.getInputStream()),jsonObject.toString(), true);
                        break; // fall out
                    case 401:
                        String res = parseReponse(client.getErrorStream());
                        // When the 401 body lacks this phrase, response stays null and null is
                        // returned.
                        if (res.contains("Invalid Authentication")) {
                            // getToken repeats registerUserInfo with mUserData, not with
                            // userData. mUserData must hold the same user data for the retry to
                            // register the same user.
                            response =getToken("RegisterUser");
                        }
                        break;
                    default:
                        String error = parseReponse(client.getErrorStream());
                        Log.d(TAG, "Register Device Service Failed -- " + error);
                        response = new NotificationResponse(client.getResponseCode(), "Error", error);
                }

            } catch (Exception e) {
                Log.d(TAG, "Register Device Service Exception -- " + e.getMessage());
                // If getResponseCode itself throws an IOException here, the outer catch takes it
                // and the method returns null.
                if (client != null && client.getResponseCode() != 200) {
                    response = new NotificationResponse(client.getResponseCode(), "Error", e.getMessage());
                } else {
                    response = new NotificationResponse(500, "Error", e.getMessage());
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * This method is used to get all the channels
     * @return response
     */
    protected NotificationResponse getAllChannels() {

        String mAccessToken = PreferenceHelper.getInstance().getStringValue(mContext, "access_token");
        HttpsURLConnection client = null;
        NotificationResponse response = null;
        JSONObject json_data = null;
        try {

            // The app id from the properties asset is added to the query as read. The empty param
            // means no body and no Content-Type header.
            client = commonNetworkCall("/channels?appId=" + readPropertiesFile("appId"), "", "GET", mAccessToken);

            try {

                switch (client.getResponseCode()) {
                    case 200:
                        String responseString = parseReponse(client.getInputStream());
                        try {
                            json_data = new JSONObject(responseString);
                            // Only the "payload" member of the reply is returned, as a string; if
                            // that member is absent the result is "".
                            response = new NotificationResponse(client.getResponseCode(), json_data.optString("payload"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    case 401:
                        String res = parseReponse(client.getErrorStream());
                        if (res.contains("Invalid Authentication")) {
                            response = getToken("GetChannels");
                        }
                        break;
                    default:
                        String error = parseReponse(client.getErrorStream());
                        Log.d(TAG, "Get Channels Service Failed -- " + error);
                        response = new NotificationResponse(client.getResponseCode(), "Error", error);
                }

            } catch (Exception e) {
                Log.d(TAG, "Get Channels Service Exception -- " + e.getMessage());
                if (client != null && client.getResponseCode() != 200) {
                    response = new NotificationResponse(client.getResponseCode(), "Error", e.getMessage());
                } else {
                    response = new NotificationResponse(500, "Error", e.getMessage());
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * This method is used to subscribe for a channel
     * @return response
     */
    protected NotificationResponse subscribeToChannel() {
        NotificationResponse response = null;

        // An empty or null channel list returns a 500 at once, without reading preferences or
        // opening a connection.
        if(mChannels != null && mChannels.size() > 0){
            String mAccessToken = PreferenceHelper.getInstance().getStringValue(mContext, "access_token");
            // The id stored by registerUserInfo; it is "" or whatever PreferenceHelper returns if
            // registration has not yet succeeded.
            String mInstanceId = PreferenceHelper.getInstance().getStringValue(mContext, "instance_id");
            HttpsURLConnection client = null;

            try {
                ArrayList<String> instanceId = new ArrayList<>();
                instanceId.add(mInstanceId);
                // With channels [a, b] and instance id x, the body is
                // {"channelId":["a","b"],"instanceId":["x"]}.
                JSONArray  array = new JSONArray(mChannels);
                JSONArray instanceArray = new JSONArray(instanceId);


                JSONObject objectArray = new JSONObject();
                objectArray.put("channelId", array);
                objectArray.put("instanceId", instanceArray);

                client = commonNetworkCall("/channels/subscribe", objectArray.toString(), "POST", mAccessToken);

                try {

                    switch (client.getResponseCode()) {
                        case 200:
                            String responseString = parseReponse(client.getInputStream());
                            response = new NotificationResponse(client.getResponseCode(), responseString);
                            break;
                        case 201:
                            response = new NotificationResponse(201, parseReponse(client.getInputStream()));
                            break; // fall out
                        case 401:
                            String res = parseReponse(client.getErrorStream());
                            if (res.contains("Invalid Authentication")) {
                                // This name must match its case label in returnFromTokenService
                                // exactly, spelling included, or the replay does not happen.
                                response = getToken("SubscribeDevivce");
                            }
                            break;
                        default:
                            String error = parseReponse(client.getErrorStream());
                            Log.d(TAG, "Subscribe Channels Service Failed -- " + error);
                            response = new NotificationResponse(client.getResponseCode(), "Error", error);
                    }

                } catch (Exception e) {
                    Log.d(TAG, "Subscribe Channels Service Exception -- " + e.getMessage());
                    if (client != null && client.getResponseCode() != 200) {
                        response = new NotificationResponse(client.getResponseCode(), "Error", e.getMessage());
                    } else {
                        response = new NotificationResponse(500, "Error", e.getMessage());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            return new NotificationResponse(500, "Error", "Channel List Cannot Be Null/Empty");
        }
        return response;
    }


    /**
     * This method is used to unsubscribe the device
     * @return response
     */
    protected NotificationResponse unsubscribeDevice() {

        String mAccessToken = PreferenceHelper.getInstance().getStringValue(mContext, "access_token");
        String mInstanceId = PreferenceHelper.getInstance().getStringValue(mContext, "instance_id");
        HttpsURLConnection client = null;
        NotificationResponse response = null;


        try {

            ArrayList<String> instanceId = new ArrayList<>();
            instanceId.add(mInstanceId);
            JSONArray instanceArray = new JSONArray(instanceId);
            JSONObject paramObj = new JSONObject();
            // The body has a single channel id but an array holding one instance id, for example
            // {"channelID":"c1","instanceId":["x"]}.
            paramObj.put("channelID",mChannelId == null ? "" : mChannelId);
            paramObj.put("instanceId",  instanceArray);
            client = commonNetworkCall("/channels/unsubscribe",paramObj.toString(), "POST", mAccessToken);


            try {
                switch (client.getResponseCode()) {
                    case 200:
                        String responseString = parseReponse(client.getInputStream());
                        response = new NotificationResponse(client.getResponseCode(), responseString);
                        break;
                    case 201:
                        response = new NotificationResponse(201, parseReponse(client.getInputStream()));
                        break; // fall out
                    case 401:
                        String res = parseReponse(client.getErrorStream());
                        if (res.contains("Invalid Authentication")) {
                            response =getToken("UnsubscribeDevivce");
                        }
                        break;
                    default:
                        String error = parseReponse(client.getErrorStream());
                        Log.d(TAG, "Unsubscribe Channels Service Failed -- " + error);
                        response = new NotificationResponse(client.getResponseCode(), "Error", error);
                }

            } catch (Exception e) {
                Log.d(TAG, "Unsubscribe Channels Service Exception -- " + e.getMessage());
                if (client != null && client.getResponseCode() != 200) {
                    response = new NotificationResponse(client.getResponseCode(), "Error", e.getMessage());
                } else {
                    response = new NotificationResponse(500, "Error", e.getMessage());
                }
            }
            // The channel id is cleared after the request, so each id set by a constructor is
            // used for one call, and a repeat after a token refresh sends the same id.
            mChannelId = null;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * This method is used to Update the devie location
     * @return response
     */
    protected NotificationResponse updateDeviceLocation() {

        String mAccessToken = PreferenceHelper.getInstance().getStringValue(mContext, "access_token");
        String mInstanceId = PreferenceHelper.getInstance().getStringValue(mContext, "instance_id");
        HttpsURLConnection client = null;
        NotificationResponse response = null;


        try {

            JSONObject paramObj = new JSONObject();
            // Unlike the subscribe calls, instanceId is sent here as a plain string, and mCountry
            // is sent as is, even when it is "".
            paramObj.put("apiKey",readPropertiesFile("apiKey"));
            paramObj.put("instanceId",  mInstanceId);
            paramObj.put("country",mCountry);
            // Clears any channel id left by a constructor, so a later unsubscribeDevice sends "".
            mChannelId = null;
            client = commonNetworkCall("/instances/updateInstanceTime",paramObj.toString(), "POST", mAccessToken);


            try {
                switch (client.getResponseCode()) {
                    case 200:
                        String responseString = parseReponse(client.getInputStream());
                        response = new NotificationResponse(client.getResponseCode(), responseString);
                        break;
                    case 201:
                        response = new NotificationResponse(201, parseReponse(client.getInputStream()));
                        break; // fall out
                    case 401:
                        String res = parseReponse(client.getErrorStream());
                        if (res.contains("Invalid Authentication")) {
                            response =getToken("DeviceLocation");
                        }
                        break;
                    default:
                        String error = parseReponse(client.getErrorStream());
                        Log.d(TAG, "Update device location failed -- " + error);
                        // Error results here use the two-argument form, carrying the status and
                        // the body text without the "Error" label that other methods add.
                        response = new NotificationResponse(client.getResponseCode(), error);
                }

            } catch (Exception e) {
                Log.d(TAG, "Update device location Exception -- " + e.getMessage());
                if (client != null && client.getResponseCode() != 200) {
                    response = new NotificationResponse(client.getResponseCode(), e.getMessage());
                } else {
                    response = new NotificationResponse(500, e.getMessage());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * This method is used to unregister the device from server
     * @return response
     */
    protected NotificationResponse unRegisterDevice() {

        String mAccessToken = PreferenceHelper.getInstance().getStringValue(mContext, "access_token");
        String mInstanceId = PreferenceHelper.getInstance().getStringValue(mContext, "instance_id");
        HttpsURLConnection client = null;
        NotificationResponse response = null;

        try {

            // The instance id goes into the query string without encoding. A GET with no body is
            // sent.
            client = commonNetworkCall("/instances?instanceId=" + mInstanceId, "", "GET", mAccessToken);

            try {

                switch (client.getResponseCode()) {
                    case 200:
                        String responseString = parseReponse(client.getInputStream());
                        response = new NotificationResponse(client.getResponseCode(), responseString);
                        break;
                    case 201:
                        // A 201 does not read the body and reports the fixed text "Success".
                        response = new NotificationResponse(201, "Success");
                        break; // fall out
                    case 401:
                        String res = parseReponse(client.getErrorStream());
                        if (res.contains("Invalid Authentication")) {
                            response =getToken("UnRegisterDevivce");
                        }
                        break;
                    default:
                        String error = parseReponse(client.getErrorStream());
                        Log.d(TAG, "Delete Device Service Failed -- " + error);
                        response = new NotificationResponse(client.getResponseCode(), "Error", error);
                }

            } catch (Exception e) {
                Log.d(TAG, "Delete Device Service Exception -- " + e.getMessage());
                if (client != null && client.getResponseCode() != 200) {
                    response = new NotificationResponse(client.getResponseCode(), "Error", e.getMessage());
                } else {
                    response = new NotificationResponse(500, "Error", e.getMessage());
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * This method is used to get all the notification Messages
     * @return response
     */
    protected NotificationResponse getAllMessages() {

        String mAccessToken = PreferenceHelper.getInstance().getStringValue(mContext, "access_token");
        String mInstanceId = PreferenceHelper.getInstance().getStringValue(mContext, "instance_id");
        HttpsURLConnection client = null;
        NotificationResponse response = null;
        JSONObject json_data = null;

        try {

            // Same flow as getAllChannels, but the query carries the stored instance id instead of
            // the app id.
            client = commonNetworkCall("/notifications/messages?instanceId=" + mInstanceId, "", "GET", mAccessToken);

            try {

                switch (client.getResponseCode()) {
                    case 200:
                        String responseString = parseReponse(client.getInputStream());
                        try {
                            json_data = new JSONObject(responseString);
                            // Only the "payload" member is returned, as a string; it is "" when
                            // the reply has none.
                            response = new NotificationResponse(client.getResponseCode(), json_data.optString("payload"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    case 401:
                        String res = parseReponse(client.getErrorStream());
                        if (res.contains("Invalid Authentication")) {
                            response =getToken("GetMessages");
                        }
                        break;
                    default:
                        String error = parseReponse(client.getErrorStream());
                        Log.d(TAG, "Get Messages Service Failed -- " + error);
                        response = new NotificationResponse(client.getResponseCode(), "Error", error);

                }

            } catch (Exception e) {
                Log.d(TAG, "Get Messages Service Exception -- " + e.getMessage());
                if (client != null && client.getResponseCode() != 200) {
                    response = new NotificationResponse(client.getResponseCode(), "Error", e.getMessage());
                } else {
                    response = new NotificationResponse(500, "Error", e.getMessage());
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * This method is used to download the media files
     * @param url address of the media file to download
     * @return response
     */
    protected NotificationResponse getMediaFiles(String url) {

        // Saved before the request so that a token refresh triggered below can repeat the same
        // download through returnFromTokenService.
        mMediaUrl = url;
        String mAccessToken = PreferenceHelper.getInstance().getStringValue(mContext, "access_token");
        NotificationResponse response = null;

        try {

            // The URL is used as given, not joined to baseURL, and the request is built here
            // instead of through commonNetworkCall.
            URL weburl = new URL(url);

            HttpsURLConnection conn = (HttpsURLConnection) weburl.openConnection();
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Authorization", "Bearer " + mAccessToken);
            conn.setRequestMethod("GET");
            // Starts the query
            conn.connect();

            try {

                switch (conn.getResponseCode()) {
                    case 200:
                        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                        // The body is read in chunks of up to 4096 bytes and gathered in memory
                        // until read returns -1.
                        int bufferSize = 1024 * 4; //4KB byte array you will be downloading for every read request
                        byte[] buffer = new byte[bufferSize];

                        int len = 0;
                        while ((len = conn.getInputStream().read(buffer)) != -1) {
                            byteBuffer.write(buffer, 0, len); //copy downloaded data from buffer to your byte array(a temp byte array holding the complete data)
                        }
                        byte[] bytes = byteBuffer.toByteArray();
                        // The bytes are returned as Arrays.toString text, with signed values. For
                        // example, bytes 0x48 0xFF become "[72, -1]", and a caller must parse that
                        // text back into bytes.
                        response = new NotificationResponse(conn.getResponseCode(), Arrays.toString(bytes));
                        conn.disconnect();
                        break; // fall out
                    case 401:
                        String res = parseReponse(conn.getErrorStream());
                        if (res.contains("Invalid Authentication")) {
                            response =getToken("DownloadMedia");
                        }
                        break;
                    default:
                        String error = parseReponse(conn.getErrorStream());
                        Log.d(TAG, "Download Media Service Failed -- " + error);
                        response = new NotificationResponse(conn.getResponseCode(), error);
                }

            } catch (Exception e) {
                Log.d(TAG, "Get Messages Service Exception -- " + e.getMessage());
                if (conn != null && conn.getResponseCode() != 200) {
                    response = new NotificationResponse(conn.getResponseCode(), e.getMessage());
                } else {
                    response = new NotificationResponse(500, e.getMessage());
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * This method is used to forward the method call again when getting invalid authentication Token
     * @param methodToforward
     * @return response
     */
    private NotificationResponse returnFromTokenService(NotificationResponse response, String methodToforward) {


        // Each case label must match exactly the string a caller passes to getToken, spelling
        // included. A name with no case here returns the response passed in unchanged.
        switch (methodToforward) {
            case "RegisterUser": {
                response = registerUserInfo(mUserData);
                break;
            }
            case "SubscribeDevivce": {
                response = subscribeToChannel();
                break;
            }
            case "UnsubscribeDevivce": {
                response = unsubscribeDevice();
                break;
            }
            case "UnRegisterDevivce": {
                response = unRegisterDevice();
                break;
            }
            case "GetChannels": {
                response = getAllChannels();
                break;
            }
            case "DownloadMedia": {
                // The replay reads mMediaUrl, which the call at 713 set to this same URL.
                response = getMediaFiles(mMediaUrl);
                break;
            }
            case "DeviceLocation":{
                response = updateDeviceLocation();
                break;
            }
            case "GetMessages": {
                response = getAllMessages();
                break;
            }
        }
        return response;
    }


    /**
     * This method is used to parse the response
     *
     * @param in
     * @return response as String
     */
    public String parseReponse(InputStream in) {
        BufferedReader reader = null;
        StringBuilder data = new StringBuilder();
        try {
            // A null stream, which getErrorStream can return, gives "".
            if (in != null) {
                reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
                String line = "";
                // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
                while ((line = reader.readLine()) != null) {
                    data.append(line);
                }
                reader.close();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data.toString();
    }


    public HttpsURLConnection commonNetworkCall(String _url, String param, String method, String token) {

        HttpsURLConnection client = null;
        try {
            URL weburl;
            // The path is appended with no separator added, so each caller's path starts with "/".
            // The base URL must use https, because of the cast below.
            final String baseURL = readPropertiesFile("baseURL");
            weburl = new URL(baseURL + _url);
            client = (HttpsURLConnection) weburl.openConnection();
            client.setDoInput(true);

            // Only non-GET requests are marked for output.
            if (!method.equals("GET")) {
                client.setDoOutput(true);
            }
            client.setRequestProperty("Accept", "application/json");
            // The token is sent even when it is empty, as "Bearer " followed by nothing.
            client.setRequestProperty("Authorization", "Bearer " + token);

            // Content-Type is set only when there is a JSON body to send.
            if(param != null && !param.isEmpty()) {
                client.setRequestProperty("Content-Type", "application/json");
            }

            client.setRequestMethod(method);
            OutputStreamWriter out = new OutputStreamWriter(client.getOutputStream());

            if(param != null && !param.isEmpty()) {
                out.write(param);
            }
            out.flush();
            out.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The response is not read here; callers read the status and body from the returned
        // connection. After a MalformedURLException or IOException, the result is null or a partly
        // set up connection.
        return client;
    }


    protected void encrypt(String value, String keyAlias) {
        try {
            // The Android Keystore needs load(null) before any alias lookup or entry read.
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            // A key pair is made only once per alias. The alias also names the output file, so
            // each stored value gets its own key and its own file.
            if (!keyStore.containsAlias(keyAlias)) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // Only the pre-M spec below uses these dates; they make the certificate valid for
                // one year from now.
                end.add(Calendar.YEAR, 1);

                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");

                // Pre-M devices use the older KeyPairGeneratorSpec. Both paths must give PKCS#1
                // padding to match the RSA/ECB/PKCS1Padding transformation used for encryption and
                // decryption.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    keyPairGenerator.initialize(new KeyPairGeneratorSpec.Builder(mContext).setAlias(keyAlias)
                                    .setKeyType(KeyProperties.KEY_ALGORITHM_RSA).setKeySize(2048)
                                    .setSubject(new X500Principal("CN=test")).setSerialNumber(BigInteger.ONE)
                                    .setStartDate(start.getTime()).setEndDate(end.getTime()).build());
                } else {
                    keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_DECRYPT |
                            KeyProperties.PURPOSE_ENCRYPT).setDigests(KeyProperties.DIGEST_SHA256)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .build());
                }
                keyPairGenerator.generateKeyPair();

            }

            // The entry is cast to PrivateKeyEntry, which is the kind the generator above creates
            // for this alias.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(keyAlias, null);

            // Each call overwrites the file named after the alias in the app's private files
            // directory.
            String filePath = mContext.getFilesDir().getAbsolutePath() + File.separator + keyAlias;

            // RSA with PKCS#1 padding encrypts one block, so the UTF-8 bytes of value must fit in
            // one block: 245 bytes for a 2048-bit key.
            String transformation = KeyProperties.KEY_ALGORITHM_RSA + "/ECB/PKCS1Padding";

            Cipher inCipher = Cipher.getInstance(transformation);
            // Encryption uses the public key from the entry's certificate; only the keystore's
            // private key can decrypt the result.
            inCipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());

            CipherOutputStream cipherOutputStream = new CipherOutputStream(new FileOutputStream(filePath), inCipher);
            cipherOutputStream.write(value.getBytes("UTF-8"));
            // Closing the stream finishes the cipher and writes the encrypted block to the file.
            // Every checked failure is only printed, so the caller is never told the write failed.
            cipherOutputStream.close();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String decrpyt(String keyAlias){
        try {
            String filePath = mContext.getFilesDir().getAbsolutePath() + File.separator + keyAlias;

            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // An alias that was never created gives a null entry, and "" is returned.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(keyAlias, null);

            if (privateKeyEntry == null)
                return "";

            Cipher outCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_RSA + "/ECB/PKCS1Padding");

            // Decryption needs the same alias and transformation as encrypt; a different padding
            // would make the read fail.
            outCipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

            CipherInputStream cipherInputStream = new CipherInputStream( new FileInputStream(filePath), outCipher);
            ArrayList<Byte> values = new ArrayList<>();

            int nextByte;
            // Bytes are read one at a time through the cipher stream and collected, then copied
            // into an array below.
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte)nextByte);
            }
            cipherInputStream.close();

            byte[] bytes = new byte[values.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i).byteValue();
            }
            // Decoding as UTF-8 reverses the getBytes("UTF-8") step in encrypt.
            return new String(bytes, 0, bytes.length, "UTF-8");
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Every caught failure, including a missing file, gives "", the same as a missing alias,
        // so callers cannot tell an empty stored value from an error.
        return "";
    }


}

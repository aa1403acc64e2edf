/*
 * Holds the outcome of one HTTP call: status code, body text and error message. All three are
 * public and set by whichever constructor is used.
 */
package com.example.postinglibraryDELL;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationResponse {

    public int responseCode;
    public String response;
    public String errorMessage;

    public NotificationResponse(){

    }

    public NotificationResponse(String errorMessage){
        super();
        this.errorMessage = errorMessage;
    }

    public NotificationResponse(int responseCode, String response){
        super();
        this.responseCode = responseCode;
        this.response = response;
    }

    public NotificationResponse(int responseCode, String response, String errorMessage){
        super();
        this.responseCode = responseCode;
        this.response = response;
        this.errorMessage = errorMessage;
    }

    /**
     * Builds a JSON body locally rather than taking it from a server reply. With the flag false
     * the body is Token set to instanceID plus RegUser set to appCode. With the flag true,
     * instanceID must itself be JSON object text, and RegDevice is added to it. For example,
     * {"Token":"t"} with appCode "a" gives {"Token":"t","RegDevice":"a"}.
     */
    public NotificationResponse(int responseCode, String appCode, String instanceID, boolean justForRegisteringDevice){
        super();
        this.responseCode = responseCode;
        JSONObject object = new JSONObject();
        if(!justForRegisteringDevice){
            try {
                object.put("Token",instanceID);
                object.put("RegUser",appCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // If instanceID is not valid JSON, the parse throws before the assignment. object then
            // stays the empty one made above, so response becomes {}.
            try {
                object = new JSONObject(instanceID);
                object.put("RegDevice",appCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.response = object.toString();
    }

}

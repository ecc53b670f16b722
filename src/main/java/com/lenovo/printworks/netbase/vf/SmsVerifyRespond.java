/*
 * Parses the JSON reply of the SMS verification service into three final fields, falling back to
 * 0, an empty string and false.
 */
package com.lenovo.printworks.netbase.vf;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsVerifyRespond {
    public final int response;
    public final String message;
    public final boolean success;

    public SmsVerifyRespond(String respond) {
        int response = 0;
        String message = "";
        boolean success = false;
        if (respond != null) {
            try{
                JSONObject jo = new JSONObject(respond);
                // Locals are filled one by one, so a reply missing a later key keeps earlier
                // values: {"response":"1"} gives response 1, message "" and success false.
                response = Integer.parseInt(jo.getString("response"));
                message = jo.getString("message");
                success = jo.getBoolean("success");
            }catch(JSONException e) {
                e.printStackTrace();
            }
        }
        this.response = response;
        this.message = message;
        this.success = success;
    }
}

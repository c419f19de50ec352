/*
 * Reads a JSON response: when ErrorCode is "0" it returns the "Array" field as JSON text; any
 * other code shows the "Message" field as a toast and returns "". A missing or null ErrorCode, or
 * a JSONException, also gives "".
 */
package com.dorvevik.Utils;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class JsonResponseParser {

    public static <T> String parseResponse(String jsonString) {
        try {
            JSONObject root = new JSONObject(jsonString);

            if (!root.isNull("ErrorCode")) {
                switch (root.getString("ErrorCode")) {
                    case "0":
                        return root.getJSONArray("Array").toString();
                    default:
                        String msg = root.getString("Message");
                        Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}

package com.parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the Parse push stand-in: this app's one installation. There is no Parse server, so its
 * fields are kept on the device, in this process.
 */
public class ParseInstallation {
    private static ParseInstallation currentInstallation;
    private final JSONObject fields = new JSONObject();

    public static synchronized ParseInstallation getCurrentInstallation() {
        if (currentInstallation == null) {
            currentInstallation = new ParseInstallation();
        }
        return currentInstallation;
    }

    public JSONArray getJSONArray(String key) {
        return fields.optJSONArray(key);
    }

    public void put(String key, Object value) {
        try {
            fields.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void saveEventually() {
        System.out.println("parse <- saveEventually " + fields);
    }
}

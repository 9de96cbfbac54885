package com.fennora.osmo.restservice;

import com.google.gson.Gson;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.util.ExcludeMessageFromLogs;

import io.protostuff.Schema;

import org.json.JSONException;

/**
 * This class is responsible for parsing and creating JSON elements.
 */
public class JsonParser {
    private static final String TAG = "JsonParser";

    private static final Gson gson = new Gson();
    private static Gson gsonWithExclusions = null;

    private JsonParser() {
    }

    /**
     * This method creates json string from json object.
     *
     * @param restServiceMessage Rest Service Message
     * @param <T>                Json object
     * @return Json string
     * @throws JSONException If unable to create json string from json object
     */
    public static <T extends Schema<T>> String createJson(T restServiceMessage) throws JSONException {
        // A null message yields an empty string, not the text "null".
        if (null == restServiceMessage) {
            return "";
        }
        String returnString;
        try {
            returnString = gson.toJson(restServiceMessage);
        } catch (final Exception ex) {
            Log.e(TAG, "createJson", ex);
            throw new JSONException("Unable to serialize object");
        }

        if (returnString == null) {
            returnString = "";
        }
        return returnString;
    }

    public static void init() {
        // Built only on first use; later calls reuse the same instance.
        if (gsonWithExclusions == null) {
            gsonWithExclusions = gson.newBuilder().setExclusionStrategies(new ExcludeMessageFromLogs()).create();
        }
    }

    /**
     * Parses the json string and returns a new object of given type.
     *
     * @param type Object class type
     * @param json Json string
     * @param <T>  Object type
     * @return Object of given type
     * @throws JSONException Throw Json exception when unable to parse JSON
     */
    public static <T> T parseJson(Class<T> type, String json) throws JSONException {
        if (type == null) {
            return null;
        }
        // The literal "undefined", in any letter case, counts as no payload and returns null
        // instead of reaching Gson.
        if ("undefined".equalsIgnoreCase(json)) {
            Log.e(TAG, "json was undefined.");
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (final Exception ex) {
            Log.e(TAG, "Unable to parse JSON", ex);
            throw new JSONException("Unable to parse JSON");
        }
    }

    public static <T> String toLog(T object) {
        // Makes sure the excluding Gson exists before the first toLog call.
        init();
        return gsonWithExclusions.toJson(object);
    }

}

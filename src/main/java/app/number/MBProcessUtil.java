/*
 * Converts business-process JSON into app data. One method joins a JSON array of participants into
 * a comma-separated string and returns the Pair from RecipientUtil's parse and retrieve calls. The
 * other parses a JSON object string into a HashMap through jsonToMap. Failures are logged and
 * surface as a null return rather than an exception.
 */
package app.number;

import app.util.RecipientUtil;
import app.media.StringUtil;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MBProcessUtil {

    /**
     * Joins ["a","b"] into "a,b", with no comma before the first element. Returns null when the
     * array is empty or joins to blank text, or when the input is not a valid JSON array.
     */
    public static Pair retrieveParticipantsProcess(Context context, String participantsJson) {

        Pair result = null;
        StringBuilder formattedParticipants = new StringBuilder("");
        try {
            JSONArray participantsJsonArray = new JSONArray(participantsJson);
            for (int i = 0; i < participantsJsonArray.length(); i++) {
                if (i > 0)
                    formattedParticipants.append(",");
                formattedParticipants.append(participantsJsonArray.getString(i));
            }
            if (StringUtil.isBlank(formattedParticipants.toString())) {
                Logger.w(new Pair("MBProcessUtil", "retrieveParticipantsProcess"), "MY_BUSINESS_PROCESS", "Participants formatted string is empty.");
            } else {
                Pair participantsString = RecipientUtil.parseGroupIdAndRecipient(formattedParticipants.toString());
                result = RecipientUtil.retrieveGroupContactAndRecipient(context, participantsString);
            }
        } catch (JSONException e) {
            Logger.e(new Pair("MBProcessUtil", "retrieveParticipantsProcess"), e, "MY_BUSINESS_PROCESS", "JSONException");
        }
        return result;
    }


    /**
     * transforms json data into the map
     *
     * @param data json
     * @return map data which is parsed from json, or null if it cannot be parsed
     */
    public static HashMap getMapData(String data) {
        // Blank input is logged and rejected before any parsing.
        if (StringUtil.isBlank(data)) {
            STWLoggerHelper.LOGGER.w(new Pair<>("MBProcessUtil", "getMapData"), "MY_BUSINESS", "data is null");
            return null;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
        } catch (Exception e) {
            STWLoggerHelper.LOGGER.w(new Pair<>("MBProcessUtil", "getMapData"), "MY_BUSINESS", "error while creating json object from data");
            return null;
        }

        if (jsonObject == JSONObject.NULL) {
            STWLoggerHelper.LOGGER.w(new Pair<>("MBProcessUtil", "getMapData"), "MY_BUSINESS", "object is null");
            return null;
        }

        return jsonToMap(jsonObject);
    }

    /**
     * transforms json into the map
     *
     * @param json which is object
     * @return map
     */
    public static HashMap jsonToMap(JSONObject json) {
        // Copies top-level keys shallowly, so nested objects and arrays stay as org.json values.
        // For the three recipient keys optJSONArray stores null when the value is not an array.
        // For SubscriberNames and GroupNames optJSONObject stores null when the value is not an
        // object.
        HashMap map = new HashMap<>();
        try {
            Iterator keysItr = json.keys();
            while (keysItr.hasNext()) {
                String key = (String) keysItr.next();
                Object value = json.get(key);
                if ("Recipients".equals(key) ||
                        "Participants".equals(key) ||
                        "RecipientsNotAllowed".equals(key)) {
                    JSONArray participantsJSONArray = json.optJSONArray(key);
                    map.put(key, participantsJSONArray);
                } else if ("SubscriberNames".equals(key) || "GroupNames".equals(key)) {
                    JSONObject contacts = json.optJSONObject(key);
                    map.put(key, contacts);
                } else {
                    map.put(key, value);
                }
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}

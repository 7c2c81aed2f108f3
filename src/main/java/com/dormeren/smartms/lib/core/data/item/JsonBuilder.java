package com.dormeren.smartms.lib.core.data.item;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON text that the search items keep in their "extra" column. A null value leaves
 * the key out, as JSONObject does.
 */
public class JsonBuilder {

    private final JSONObject json = new JSONObject();

    public JsonBuilder put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // only thrown for a null key; the keys are the items' constants
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}

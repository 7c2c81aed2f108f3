/*
 * Parses JSON text into an object of the given class, using a new serializer on each call.
 */
package com.dormeren.smartms.lib.core.api.mybusiness;

import app.json.JsonSerializer;

public abstract class JsonHelper {

    public static Object fromJson(String json, Class<?> clazz) {
        return new JsonSerializer().fromJson(clazz, json);
    }
}

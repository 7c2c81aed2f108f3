/*
 * Captures HashSet<String> as a Gson TypeToken, so the element type is known when deserializing.
 */
package com.dormeren.smartms.lib.core.service;

import com.google.gson.reflect.TypeToken;

import java.util.HashSet;

class AlwaysConnectedNotificationManager$1 extends TypeToken<HashSet<String>> {
    public AlwaysConnectedNotificationManager$1() {
    }
}

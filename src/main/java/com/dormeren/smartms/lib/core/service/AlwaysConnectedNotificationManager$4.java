/*
 * Captures the generic type HashSet<String> for Gson, for reading a set of strings.
 */
package com.dormeren.smartms.lib.core.service;

import com.google.gson.reflect.TypeToken;

import java.util.HashSet;

class AlwaysConnectedNotificationManager$4 extends TypeToken<HashSet<String>> {
    public AlwaysConnectedNotificationManager$4() {
    }
}

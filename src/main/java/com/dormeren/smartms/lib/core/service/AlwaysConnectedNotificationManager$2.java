/*
 * Gson TypeToken that keeps the HashSet<String> element type available when reading a string set.
 */
package com.dormeren.smartms.lib.core.service;

import com.google.gson.reflect.TypeToken;

import java.util.HashSet;

class AlwaysConnectedNotificationManager$2 extends TypeToken<HashSet<String>> {
    public AlwaysConnectedNotificationManager$2() {
    }
}

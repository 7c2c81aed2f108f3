/*
 * Gson TypeToken for HashSet<String>, giving the deserializer the element type of the set.
 */
package com.dormeren.smartms.lib.core.service;

import com.google.gson.reflect.TypeToken;

import java.util.HashSet;

class AlwaysConnectedNotificationManager$5 extends TypeToken<HashSet<String>> {
    public AlwaysConnectedNotificationManager$5() {
    }
}

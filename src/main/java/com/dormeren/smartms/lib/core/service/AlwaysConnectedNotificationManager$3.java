/*
 * Holds HashSet<String> as a Gson TypeToken so the generic element type survives erasure.
 */
package com.dormeren.smartms.lib.core.service;

import com.google.gson.reflect.TypeToken;

import java.util.HashSet;

class AlwaysConnectedNotificationManager$3 extends TypeToken<HashSet<String>> {
    public AlwaysConnectedNotificationManager$3() {
    }
}

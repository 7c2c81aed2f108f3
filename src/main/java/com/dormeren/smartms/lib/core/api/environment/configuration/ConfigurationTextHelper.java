package com.dormeren.smartms.lib.core.api.environment.configuration;

public abstract class ConfigurationTextHelper {

    public static String translate(String key, boolean setHintValue){
        // The callers build log text with it: the label, then the flag ("isNetworkAvailable = " + true).
        return key + setHintValue;
    }

    /** The same log text as {@link #translate}: the label followed by the flag. */
    public static String getText(String key, boolean value) {
        return translate(key, value);
    }
}

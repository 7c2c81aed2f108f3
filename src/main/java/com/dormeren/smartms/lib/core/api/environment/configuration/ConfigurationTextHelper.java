package com.dormeren.smartms.lib.core.api.environment.configuration;

public abstract class ConfigurationTextHelper {

    public static String translate(String key, boolean setHintValue){
        // The callers build log text with it: the label, then the flag ("isNetworkAvailable = " + true).
        return key + setHintValue;
    }
}

package com.dormeren.smartms.lib.core.api.environment.configuration;

public abstract class ConfigurationLabelHelper {

    public static String getLabel(String key, int defaultValueId){
        // The callers build log text with it: the label, then the value ("version = " + version).
        return key + defaultValueId;
    }

}

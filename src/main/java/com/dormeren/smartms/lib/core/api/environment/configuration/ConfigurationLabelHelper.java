package com.dormeren.smartms.lib.core.api.environment.configuration;

import helper.LogHelper;

public abstract class ConfigurationLabelHelper {

    public static String getLabel(String key, int defaultValueId){
        // Note the argument order is swapped relative to this method's parameters.
        return LogHelper.getLabel(defaultValueId, key);
    }

}

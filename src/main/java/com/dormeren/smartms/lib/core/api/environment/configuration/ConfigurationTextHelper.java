package com.dormeren.smartms.lib.core.api.environment.configuration;

import androidx.fragment.app.M0_2;

public abstract class ConfigurationTextHelper {

    public static String translate(String key, boolean setHintValue){
        // Delegates entirely; results and null handling follow that call.
        return M0_2.l(key, setHintValue);
    }

}

package com.dormeren.smartms.lib.core.api.valviro;

/**
 * Supplied through ValviRoUserSettingsConfig and asked whether the lone worker settings are
 * enabled.
 */
public interface ValviRoSettingsCallback {

    /**
     * @return for applications that uses lonelyWorker feature this can be used to check if the lonelyworker settings are activated in the dashboard
     */
    boolean isValviRoSettingsEnabled();
}

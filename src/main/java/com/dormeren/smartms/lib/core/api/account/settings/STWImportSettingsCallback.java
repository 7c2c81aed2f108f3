package com.dormeren.smartms.lib.core.api.account.settings;

import android.content.Context;

import org.json.JSONObject;

/**
 * Callbacks receive the application context at each step; onFail and onSuccess report the outcome
 * after parseSettings hands the JSON to the app.
 */
public interface STWImportSettingsCallback {
    /**
     * triggered when import starts
     *
     * @param context the application context
     */
    void onStart(Context context);

    /**
     * called after applying the import settings sent with the uri
     *
     * @param context      the application context
     * @param settingsJSON the json settings to handle it on the app
     */
    void parseSettings(Context context, JSONObject settingsJSON);

    /**
     * triggered if importing failed
     *
     * @param context the application context
     */
    void onFail(Context context);

    /**
     * triggered if importing succeed
     *
     * @param context the application context
     */
    void onSuccess(Context context);
}

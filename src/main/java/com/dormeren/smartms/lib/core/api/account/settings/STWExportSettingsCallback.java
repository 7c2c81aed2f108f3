package com.dormeren.smartms.lib.core.api.account.settings;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

/**
 * fillSettings runs between onStart and onAttachmentReady, and its returned object is the one
 * exported, so returning null or a new object replaces the generated settings.
 */
public interface STWExportSettingsCallback {
    /**
     * triggered before creating a file that holds the settings
     */
    void onStart();

    /**
     * triggered before sending the generated JSON to be exported as attachment
     *
     * @param context       the application context
     * @param settingsJSONs the generated json settings
     * @return the json after completing with custom settings
     */
    JSONObject fillSettings(Context context, JSONObject settingsJSONs);

    /**
     * triggered after completing the creation of settings file
     *
     * @param attachment the settings generated file
     */
    void onAttachmentReady(Uri attachment);
}

package com.dormeren.smartms.lib.core.api.account.settings;

import com.dormeren.smartms.lib.core.api.STWCallback;

import org.json.JSONObject;

/**
 * Failures arrive as STWAccountSettingsError; onStart comes before onSuccess.
 */
public interface ImportSettingsCallBack extends STWCallback<STWAccountSettingsError> {
    /**
     * called when import starts
     */
    void onStart();

    /**
     * called after applying the import settings sent with the uri
     */
    void onSuccess(JSONObject settingsJSON);
}

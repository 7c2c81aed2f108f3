/*
 * Outcome callbacks for settings requests: success, numeric error code, or failure reason.
 */
package com.dormeren.smartms.lib.core.service;

public interface SettingsRequestCallback {
    void onSuccess();

    void onErrorCode(int errorCode);

    void onFailure(String reason);
}

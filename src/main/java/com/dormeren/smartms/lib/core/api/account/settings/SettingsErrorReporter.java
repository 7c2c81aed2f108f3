/*
 * Wraps a code and message in STWAccountSettingsError and passes it to callback.onError; a null
 * callback throws NullPointerException.
 */
package com.dormeren.smartms.lib.core.api.account.settings;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;

public abstract class SettingsErrorReporter {
    public static void reportError(int errorCode, String errorMessage, STWOperationCallback callback) {
        callback.onError(new STWAccountSettingsError(errorCode, errorMessage));
    }
}

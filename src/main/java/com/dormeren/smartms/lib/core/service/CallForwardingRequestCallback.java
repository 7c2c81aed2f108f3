/*
 * Receives the outcome of a request that changes call forwarding. It holds the settings string and
 * forwarding type to apply if the request succeeds, and passes each outcome on to an optional
 * SettingsRequestCallback.
 */
package com.dormeren.smartms.lib.core.service;

import android.content.Context;
import android.util.Pair;

import app.di.PreferenceStore;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import app.sip.request.BaseRequest;

public final class CallForwardingRequestCallback extends DataProvider {
    public final String callForwardingSettings;
    public final Context context;
    public final int forwardingType;
    public final SettingsRequestCallback callback;

    public CallForwardingRequestCallback(String callForwardingSettings, Context context, int forwardingType, SettingsRequestCallback callback) {
        super(24);
        this.callForwardingSettings = callForwardingSettings;
        this.context = context;
        this.forwardingType = forwardingType;
        this.callback = callback;
    }

    /**
     * Nothing is stored on an error code, so the saved forwarding settings keep their previous
     * value.
     */
    @Override
    public final void onError(BaseRequest request, int errorCode) {
        Logger.e(Pair.create("SmartMSSettingsManager", "requestSipToChangeCallForwardingSettings"), "GEOLOC",
                "send CallForwardingSettings error : " + errorCode);

        if (callback != null) {
            callback.onErrorCode(errorCode);
        }
    }

    @Override
    public final void onSuccess(Object response) {
        Logger.d(Pair.create("SmartMSSettingsManager", "requestSipToChangeCallForwardingSettings"), "SETTINGS|SETTINGS_USER",
                "send CallForwardingSettings succeeds, newCallForwardingSettings : "
                        + callForwardingSettings);

        // The new settings are stored and the active forwarding type is updated before the
        // caller's callback runs, so code reacting to onSuccess sees the new values.
        PreferenceStore.getPreferences(context).putStringLocked("CallForwardingSettings", callForwardingSettings);
        STWCallManager.getInstance().updateActiveCallForwardingType(context, forwardingType);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * A null callback is allowed on every path; in that case the outcome is only logged.
     */
    @Override
    public final void onFailure(String reason) {
        Logger.e(Pair.create("SmartMSSettingsManager", "requestSipToChangeCallForwardingSettings"), "GEOLOC",
                "send CallForwardingSettings failed : " + reason);

        if (callback != null) {
            callback.onFailure(reason);
        }
    }

}

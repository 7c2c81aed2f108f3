/*
 * Handles the response to a request that turns VoIP always-connected mode on or off. On success it
 * stores the requested flag under SettingsVoipAlwaysConnected, tells the optional callback, then
 * asks VoipSessionManager to check the mode. Error codes and failures are turned into CallError
 * objects with code 13.
 */
package com.dormeren.smartms.lib.core.service;

import android.util.Pair;

import app.di.PreferenceStore;
import com.dormeren.smartms.lib.core.api.call.CallError;
import com.dormeren.smartms.lib.core.api.call.STWCallSettingRequestCallback;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter;
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager;
import com.dormeren.smartms.lib.logger.Logger;

import core.SdkEnvironment;
import app.sip.request.BaseRequest;

public final class VoipAlwaysConnectedRequestCallback extends DataProvider {
    public final boolean alwaysConnected;
    public final STWCallSettingRequestCallback callback;

    public VoipAlwaysConnectedRequestCallback(boolean alwaysConnected, STWCallSettingRequestCallback callback) {
        super(24);
        this.alwaysConnected = alwaysConnected;
        this.callback = callback;
    }

    /**
     * Both error paths use code 13, so a caller can tell an error code from a failure reason only
     * by the message text. For example, errorCode 500 gives "Request failed with error code :
     * 500".
     */
    @Override
    public final void onError(BaseRequest request, int errorCode) {
        Logger.e(Pair.create("SmartMSSettingsManager", "requestSipToVoipAlwaysConnectedMode"), "SETTINGS|SETTINGS_USER",
                "send SettingsMessageRequest error : " + errorCode);

        if (callback != null) {
            callback.onError(new CallError(13, "Request failed with error code : " + errorCode));
        }
    }

    @Override
    public final void onSuccess(Object response) {
        Logger.d(Pair.create("SmartMSSettingsManager", "requestSipToVoipAlwaysConnectedMode"), "SETTINGS|SETTINGS_USER",
                "send SettingsMessageRequest succeeds!");

        // UPDATE VOIP ALWAYS CONNECTED VALUE
        BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(SdkEnvironment.sdkState.context), alwaysConnected, "SettingsVoipAlwaysConnected");

        // The flag is stored before both the callback and the mode check, so each of them runs
        // with the new value already in preferences.
        if (callback != null) {
            callback.onSuccess();
        }

        VoipSessionManager.getInstance().checkVoipAlwaysConnectedMode(SdkEnvironment.sdkState.context);

    }

    @Override
    public final void onFailure(String reason) {
        Logger.e(Pair.create("SmartMSSettingsManager", "requestSipToVoipAlwaysConnectedMode"), "SETTINGS|SETTINGS_USER",
                "send SettingsMessageRequest failed : " + reason);

        if (callback != null) {
            callback.onError(new CallError(13, "Request failed with reason : " + reason));
        }
    }

    }

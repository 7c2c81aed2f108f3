/*
 * Handles the server's answer to a read-receipt settings change. Only on success is the requested
 * enabled value written to the "ReadReceiptStatus" preference and the optional callback told
 * onSuccess. An error passes the status code, and a failure passes the reason string, to the
 * callback. In both of those cases the stored preference stays as it was.
 */
package com.dormeren.smartms.lib.core.service;

import android.util.Pair;

import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter;
import com.dormeren.smartms.lib.logger.Logger;
import core.SdkEnvironment;
import core.CoreConfig;
import app.messaging3.MessageReadConfirmationCallback;
import app.di.PreferenceStore;
import app.sip.request.BaseRequest;

public final class ReadReceiptCallback extends DataProvider {
    public final boolean enabled;
    public final MessageReadConfirmationCallback callback;

    public ReadReceiptCallback(boolean enabled, MessageReadConfirmationCallback messageReadConfirmationCallback) {
        super(24);
        this.enabled = enabled;
        this.callback = messageReadConfirmationCallback;
    }

    @Override
    public final void onSuccess(Object result) {
        String string = (String) result;
        Pair pair = Pair.create("SmartMSSettingsManager", "requestSipToChangeReadReceiptStatus");
        Logger.d(pair, "SETTINGS|SETTINGS_USER", Intrinsics.stringPlus(" Change ReadReceiptStatus success ", string));
        CoreConfig sdkState = SdkEnvironment.sdkState;
        // The preference write is issued before the callback runs.
        BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(sdkState.context), this.enabled, "ReadReceiptStatus");
        // The callback may be null; the preference is saved regardless.
        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    @Override
    public final void onError(BaseRequest request, int statusCode) {
        Logger.w(Pair.create("SmartMSSettingsManager", "requestSipToChangeReadReceiptStatus"), "SETTINGS|SETTINGS_USER", ConfigurationLabelHelper.getLabel("Change ReadReceiptStatus error: ", statusCode));
        if (this.callback != null) {
            // The request object is dropped and only the status code is forwarded; this path logs
            // a warning, not an error.
            this.callback.onErrorCode(statusCode);
        }
    }

    @Override
    public final void onFailure(String string) {
        Pair pair = Pair.create("SmartMSSettingsManager", "requestSipToChangeReadReceiptStatus");
        Logger.w(pair, "SETTINGS|SETTINGS_USER", Intrinsics.stringPlus("Change ReadReceiptStatus failed: ", string));
        if (this.callback != null) {
            this.callback.onFailure(string);
        }
    }
}

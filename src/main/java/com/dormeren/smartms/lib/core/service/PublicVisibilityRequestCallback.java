/*
 * Handles the response to a public visibility change request. On success it first writes the
 * organization lock preferences that follow from the requested value. On an error code, a failure
 * or a success, it then reports to the optional SettingsRequestCallback, calls every listener in
 * ContactManager's guestGroupIds and dispatches a ContactEvents.PublicVisibility event. Those
 * notifications always carry the requested value held in publicVisibility, with false as the
 * listener's second argument.
 */
package com.dormeren.smartms.lib.core.service;

import android.content.Context;
import android.util.Pair;

import app.contact4.ContactManager;
import app.contact.InternalContactApi;
import app.contacts4.OrganizationLockManager;
import app.di.PreferenceStore;
import app.media.StringUtil;
import com.dormeren.smartms.lib.core.api.contact.OnPublicVisibilityChangeListener;
import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.events.ContactEvents;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter;
import com.dormeren.smartms.lib.logger.Logger;

import core.SdkEnvironment;
import app.sip.request.BaseRequest;

import java.util.Map;

public final class PublicVisibilityRequestCallback extends DataProvider {
    public final boolean publicVisibility;
    public final Context context;
    public final SettingsRequestCallback callback;

    public PublicVisibilityRequestCallback(boolean publicVisibility, Context context, SettingsRequestCallback callback) {
        super(24);
        this.publicVisibility = publicVisibility;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onError(BaseRequest request, int errorCode) {
        Logger.w(Pair.create("SmartMSSettingsManager", "sendChangeVisibility"), "SETTINGS|SETTINGS_USER",
                "SettingsMessageRequest error : " + errorCode);

        // The order is the same on every path: callback first, then listeners, then the dispatched
        // event.
        if (callback != null) {
            callback.onErrorCode(errorCode);
        }

        // On failure, notify listeners of the public visibility value
        boolean newPublicVisibilityValue = publicVisibility;
        for (OnPublicVisibilityChangeListener listener : ContactManager.getInstance().guestGroupIds) {
            listener.publicVisibilityChanged(newPublicVisibilityValue, false);
        }
        InternalContactApi.INSTANCE.dispatchEvent(new ContactEvents.PublicVisibility(newPublicVisibilityValue));

    }

    @Override
    public final void onFailure(String reason) {
        Logger.d(Pair.create("SmartMSSettingsManager", "sendChangeVisibility"), "SETTINGS|SETTINGS_USER",
                "SettingsMessageRequest failed: " + reason);

        // A blank reason skips parsing. Otherwise the reason is read as a JSON object and its
        // error field is logged, with an extra warning for the value PENDING_CUG_RESPONSE. The
        // parsed value changes nothing else: the callback and listeners run the same way either
        // way.
        if (!StringUtil.isBlank(reason)) {
            Map reasonMap = (Map) JsonHelper.fromJson(reason, Map.class);
            if (reasonMap != null) {
                String errorMsg = (String) reasonMap.get("error");
                Logger.w(Pair.create("SmartMSSettingsManager", "sendChangeVisibility"), "SETTINGS|SETTINGS_USER",
                        " errorMsg value : " + errorMsg);
                if ("PENDING_CUG_RESPONSE".equals(errorMsg)) {
                    Logger.w(Pair.create("SmartMSSettingsManager", "sendChangeVisibility"), "SETTINGS|SETTINGS_USER",
                            "The ClosedUserGroups response needs to be sent before changing the settings.");
                }
            }
        }
        // On failure, notify listeners of the public visibility value
        if (callback != null) {
            callback.onFailure(reason);
        }
        boolean newPublicVisibilityValue = publicVisibility;
        for (OnPublicVisibilityChangeListener listener : ContactManager.getInstance().guestGroupIds) {
            listener.publicVisibilityChanged(newPublicVisibilityValue, false);
        }
        InternalContactApi.INSTANCE.dispatchEvent(new ContactEvents.PublicVisibility(newPublicVisibilityValue));

    }

    @Override
    public final void onSuccess(Object response) {
        Logger.d(Pair.create("SmartMSSettingsManager", "sendChangeVisibility"), "SETTINGS|SETTINGS_USER",
                " SettingsMessageRequest success " + response);
        Logger.d(Pair.create("SmartMSSettingsManager", "sendChangeVisibility"), "SETTINGS|SETTINGS_USER",
                " publicVisibility value : " + publicVisibility);

        // Making the account public clears the lock: OrganizationLockLocal becomes false,
        // OrganizationLock is stored as the string "false", and contacts are resynced through
        // OrganizationLockManager. Making it private sets both keys to true and does no sync.
        if (publicVisibility) {
            // Preferences here come from the SDK's stored context, while the sync below uses the
            // context given to the constructor.
            BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(SdkEnvironment.sdkState.context), false, "OrganizationLockLocal");
            PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putStringLocked("OrganizationLock", Boolean.toString(false));
            OrganizationLockManager.syncContacts(context);
        } else {
            BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(SdkEnvironment.sdkState.context), true, "OrganizationLockLocal");
            BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(SdkEnvironment.sdkState.context), true, "OrganizationLock");
        }

        // The callback, listeners and event run only after the preferences above are written.
        if (callback != null) {
            callback.onSuccess();
        }
        boolean newPublicVisibilityValue = publicVisibility;
        for (OnPublicVisibilityChangeListener listener : ContactManager.getInstance().guestGroupIds) {
            listener.publicVisibilityChanged(newPublicVisibilityValue, false);
        }

        InternalContactApi.INSTANCE.dispatchEvent(new ContactEvents.PublicVisibility(newPublicVisibilityValue));
    }


}

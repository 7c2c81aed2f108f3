/*
 * Handles the response to a user availability change request. Only success changes state: the new
 * value goes into the current account's contact record and into the UserAvailability preference.
 * The optional ChangeAvailabilityCallback and the account settings notifier are then told. Error
 * codes and failures are logged and passed to the callback alone.
 */
package com.dormeren.smartms.lib.core.service;

import android.content.ContentValues;
import android.util.Pair;

import app.di.PreferenceStore;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import config.AppResources;
import core.SdkEnvironment;
import app.sip.request.BaseRequest;
import tf.AccountSettingsNotifier;
import tf.ChangeAvailabilityCallback;

public final class UserAvailabilityRequestCallback extends DataProvider {
    public final int userAvailability;
    public final ChangeAvailabilityCallback callback;

    public UserAvailabilityRequestCallback(int userAvailability, ChangeAvailabilityCallback callback) {
        super(24);
        this.userAvailability = userAvailability;
        this.callback = callback;
    }

    @Override
    public final void onError(BaseRequest request, int errorCode) {
        Logger.e(Pair.create("SmartMSSettingsManager", "requestSipToChangeUserAvailability"), "GEOLOC",
                "send SettingsMessageRequest error : " + errorCode);

        if (callback != null) {
            callback.onErrorCode(errorCode);
        }
    }

    @Override
    public final void onSuccess(Object response) {
        Logger.d(Pair.create("SmartMSSettingsManager", "requestSipToChangeUserAvailability"), "GEOLOC",
                "send SettingsMessageRequest succeeds!");

        // Update the local user availability for current user
        Pair sf = Pair.create("SmartMSSettingsManager", "sendNewUserAvailability");
        int newUserAvailabilityValue = userAvailability;
        Logger.d(sf, "SETTINGS|SETTINGS_USER", " newUserAvailabilityValue value : " + newUserAvailabilityValue);
        // The current account's contact is found through the system contact id of the phone
        // returned by getOrCreateCurrentPhone. Only the geolocation_user_availability column is
        // put into the update.
        ContentValues values = new ContentValues();
        values.put("geolocation_user_availability", Integer.valueOf(newUserAvailabilityValue));
        PhoneDataProvider phoneDataProvider = PhoneDataProvider.getInstance();
        PhoneItem phone = phoneDataProvider.getOrCreateCurrentPhone(SdkEnvironment.sdkState.context);
        ContactItem currentAccount = ContactDataProvider.getInstance().getContactBySystemContactId(SdkEnvironment.sdkState.context, phone.getSystemContactId());
        ContactDataProvider.getInstance().updateContact(SdkEnvironment.sdkState.context, currentAccount, values);

        // UPDATE AVAILABLE VALUE
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putStringLocked("UserAvailability", Long.toString(newUserAvailabilityValue));
        // The preference was just stored as a decimal string, with the int widened to long:
        // availability 2 is stored as "2". The callback runs after both the contact and the
        // preference are updated.
        if (callback != null) {
            callback.onSuccess();
        }
        // The UserAvailability preference is read back as a long through getLongLocked and
        // narrowed to int before it reaches the notifier. The notifier runs after the caller's
        // callback.
        int oldUserAvailabilityValue = (int) PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                .getLongLocked(AppResources.longValue, "UserAvailability");
        //USER AVAILABILITY UPDATED.
        AccountSettingsNotifier.getInstance().notifyUserAvailabilityChanged(oldUserAvailabilityValue);
    }

    /**
     * As with onError, nothing is written locally, so the stored availability keeps its earlier
     * value.
     */
    @Override
    public final void onFailure(String reason) {
        Logger.e(Pair.create("SmartMSSettingsManager", "requestSipToChangeUserAvailability"), "GEOLOC",
                "send SettingsMessageRequest failed : " + reason);

        if (callback != null) {
            callback.onFailure(reason);
        }
    }
}

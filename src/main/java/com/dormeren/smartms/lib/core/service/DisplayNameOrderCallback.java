/*
 * Handles the server's answer to a display-name-order settings request. On success it logs,
 * broadcasts a DisplayNameOrderEvent with the new order, stores through ContactManager whether
 * names show reversed, and then reports success. On error or failure it logs and hands the status
 * code or reason to the optional callback. The order is applied locally only once the server has
 * accepted it.
 */
package com.dormeren.smartms.lib.core.service;

import android.content.Context;
import android.util.Pair;

import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.events.ContactEvents;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.logger.Logger;
import app.contact.InternalContactApi;
import core.SdkEnvironment;
import app.contact4.ContactManager;
import app.sip.request.BaseRequest;
import tf.UpdateDisplayNameOrderCallback;

public final class DisplayNameOrderCallback extends DataProvider {
    public final String order;
    public final UpdateDisplayNameOrderCallback callback;

    public DisplayNameOrderCallback(String order, UpdateDisplayNameOrderCallback updateDisplayNameOrderCallback) {
        super(24);
        this.order = order;
        this.callback = updateDisplayNameOrderCallback;
    }

    @Override
    public final void onSuccess(Object result) {
        String string = (String) result;
        Logger.d(Pair.create("SmartMSSettingsManager", "requestSipToChangeDisplayNameOrder"), "SETTINGS|SETTINGS_USER", "send SettingsMessageRequest succeeds!");
        Logger.d(Pair.create("SmartMSSettingsManager", "sendNewDisplayNameOrder"), "SETTINGS|SETTINGS_USER", " newDisplayNameOrder value : " + this.order);
        Pair pair = Pair.create("SmartMSSettingsManager", "sendNewDisplayNameOrder");
        Logger.d(pair, "SETTINGS|SETTINGS_USER", Intrinsics.stringPlus(" String s : ", string));
        // Reduces to order.equals("LN"): "LN" gives true, "FN" gives false and any other value
        // also gives false; a null order throws here before anything is dispatched.
        boolean reverseOrder = !this.order.equals("FN") && this.order.equals("LN");
        // The event is dispatched before the reverse flag is written, and it carries the raw order
        // string rather than the boolean.
        InternalContactApi.INSTANCE.dispatch(new ContactEvents.DisplayNameOrderEvent(this.order));
        ContactManager contactManager = ContactManager.getInstance();
        Context context = SdkEnvironment.sdkState.context;
        contactManager.getClass();
        ContactManager.setReverseContactNameDisplay(context, reverseOrder);
        // The callback may be null; the local setting is applied either way.
        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    @Override
    public final void onError(BaseRequest request, int statusCode) {
        Logger.e(Pair.create("SmartMSSettingsManager", "requestSipToChangeDisplayNameOrder"), "GEOLOC", ConfigurationLabelHelper.getLabel("send SettingsMessageRequest error : ", statusCode));
        if (this.callback != null) {
            // Only the numeric status is passed on; the request object is dropped.
            this.callback.onErrorCode(statusCode);
        }
    }

    @Override
    public final void onFailure(String string) {
        Pair pair = Pair.create("SmartMSSettingsManager", "requestSipToChangeDisplayNameOrder");
        Logger.e(pair, "GEOLOC", Intrinsics.stringPlus("send SettingsMessageRequest failed : ", string));
        if (this.callback != null) {
            this.callback.onFailure(string);
        }
    }
}

/*
 * Serializes a list of call-forwarding profiles into a JSON array and queues a SIP settings
 * request that carries it. Null, empty or null-containing input goes straight to the caller's
 * onFailure, and no request is sent. saveCallForwardingProfile is static and uses no instance
 * state. It pairs a SettingsMessageRequest with a CallForwardingRequestCallback and a
 * ResponseResolver in a RequestContext and hands that to the SipManager queue. The class also
 * implements the location tracking callback through a lazily created shared instance; onSuccess
 * has an empty body.
 */
package com.dormeren.smartms.lib.core.service;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.account.settings.STWCallForwardingSettingsProfile;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError;
import com.dormeren.smartms.lib.core.api.geolocation.TrackingDeviceLocationCallback;
import com.dormeren.smartms.lib.logger.Logger;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import app.sip.request.SettingsMessageRequest;
import account.response.ResponseResolver;
import app.sip.RequestContext;
import app.sip.SipManager;
import app.media.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CallForwardingManager implements TrackingDeviceLocationCallback {

    /**
     * Public and mutable; getInstance assigns it only while it is still null.
     */
    public static CallForwardingManager instance;

    /**
     * The null check and the creation run under the class lock, so concurrent first calls end up
     * with a single object.
     */
    public static CallForwardingManager getInstance() {
        synchronized (CallForwardingManager.class) {
            if (CallForwardingManager.instance == null) {
                CallForwardingManager.instance = new CallForwardingManager();
            }
        }
        return CallForwardingManager.instance;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(final com.dormeren.smartms.lib.core.api.Error error) {
        // Only a GeolocationError can be passed here: any other Error subtype makes this cast
        // throw ClassCastException.
        final GeolocationError geolocationError = (GeolocationError) error;
    }

    /**
     * The result is reported only through smartMsCallBackHolder, either at once as onFailure or
     * later through the queued request's callback. customValue goes both into the request
     * parameters and into that callback. For example, two valid profiles become a two-element JSON
     * array string that is sent as one request.
     */
    public static void saveCallForwardingProfile(final Context context, final List<STWCallForwardingSettingsProfile> callForwardingSettingsProfiles, final int customValue, final SettingsRequestCallback smartMsCallBackHolder) {
        STWLoggerHelper.LOGGER.d(Pair.create("CallForwardingSettingsUtil", "saveCallForwardingProfile"), "CONTACT", "profile to save : " + callForwardingSettingsProfiles);
        // Remains null unless every profile in the list is serialized, and the blank check below
        // turns a null value into a failure.
        String callForwardingSettingsValue = null;
        if ((callForwardingSettingsProfiles == null) || (callForwardingSettingsProfiles.isEmpty())) {
            STWLoggerHelper.LOGGER.d(Pair.create("CallForwardingSettingsUtil", "saveCallForwardingProfile"), "CONTACT", "Empty call forwarding profile");
        } else {
            final JsonArray jsonProfiles = new JsonArray();
            boolean nullProfileFound = false;
            // The loop stops at the first null element, and any objects already built for earlier
            // profiles are discarded with the array.
            for (STWCallForwardingSettingsProfile profile : callForwardingSettingsProfiles) {
                if (profile == null) {
                    STWLoggerHelper.LOGGER.d(Pair.create("CallForwardingSettingsUtil", "saveCallForwardingProfile"), "CONTACT", "Profile null");
                    nullProfileFound = true;
                    break;
                } else {
                    JsonObject jsonProfile = new JsonObject();
                    // A reason code that matches none of these four values leaves the object
                    // without a "reason" key, but the profile is still added.
                    if (profile.getReason() == STWCallForwardingSettingsProfile.REASON.UNCONDITIONAL.getValue()) {
                        jsonProfile.addProperty("reason", STWCallForwardingSettingsProfile.REASON.UNCONDITIONAL.getName());
                    } else if (profile.getReason() == STWCallForwardingSettingsProfile.REASON.BUSY.getValue()) {
                        jsonProfile.addProperty("reason", STWCallForwardingSettingsProfile.REASON.BUSY.getName());
                    } else if (profile.getReason() == STWCallForwardingSettingsProfile.REASON.UNANSWERED.getValue()) {
                        jsonProfile.addProperty("reason", STWCallForwardingSettingsProfile.REASON.UNANSWERED.getName());
                    } else if (profile.getReason() == STWCallForwardingSettingsProfile.REASON.UNREACHABLE.getValue()) {
                        jsonProfile.addProperty("reason", STWCallForwardingSettingsProfile.REASON.UNREACHABLE.getName());
                    }
                    // Status and type are converted through their enums' fromValue, while the
                    // number is copied unchanged.
                    jsonProfile.addProperty("status", STWCallForwardingSettingsProfile.STATUS.fromValue(profile.getStatus()));
                    jsonProfile.addProperty("number", profile.getNumber());
                    jsonProfile.addProperty("type", STWCallForwardingSettingsProfile.TYPE.fromValue(profile.getType()));
                    jsonProfiles.add(jsonProfile);

                    // Logs the whole array so far on each pass, so the last line shows the full
                    // payload.
                    STWLoggerHelper.LOGGER.d(Pair.create("CallForwardingSettingsUtil", "saveCallForwardingProfile"), "CONTACT", "setting : " + jsonProfiles);
                }
            }
            // A null profile leaves the value empty, so the request is rejected
            if (!nullProfileFound) {
                callForwardingSettingsValue = jsonProfiles.toString();
            }
        }

        // Catches both the empty-list case and the null-profile case, since each leaves the value
        // null.
        if (StringUtil.isBlank(callForwardingSettingsValue)) {
            Logger.d(Pair.create("SmartMSSettingsManager", "requestSipToChangeCallForwardingSettings"), "SETTINGS|SETTINGS_USER", "Empty Json Content !!");
            smartMsCallBackHolder.onFailure("Emty profile content !!");
        } else {
            Logger.d(Pair.create("SmartMSSettingsManager", "requestSipToChangeCallForwardingSettings"), "SETTINGS|SETTINGS_USER", "send request to change Call Forwarding Settings to value = " + callForwardingSettingsValue);
            // Both values go under fixed keys, and the settings type is boxed as an Integer rather
            // than converted to text.
            final HashMap<String, Object> params = new HashMap<>();
            params.put("call_forwarding_settings_key", callForwardingSettingsValue);
            params.put("call_forwarding_settings_type_key", customValue);
            final SettingsMessageRequest requestBuilder = new SettingsMessageRequest(context, params);
            final ResponseResolver responseResolver = new ResponseResolver(false);
            Logger.d(Pair.create("SmartMSSettingsManager", "requestSipToChangeCallForwardingSettings"), "SETTINGS|SETTINGS_USER", "Builder params :" + params);
            // The callback gets the exact serialized value and settings type that were sent, along
            // with the caller's callback.
            final CallForwardingRequestCallback settingsCallBack = new CallForwardingRequestCallback(callForwardingSettingsValue, context, customValue, smartMsCallBackHolder);
            final RequestContext settingsRequest = new RequestContext(requestBuilder, settingsCallBack, responseResolver);
            // Only queues the request: the method returns at once, and the outcome arrives later
            // through settingsCallBack.
            SipManager.getInstance().addRequest(settingsRequest);
        }
    }
}

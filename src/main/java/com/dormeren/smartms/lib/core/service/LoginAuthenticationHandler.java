/*
 * Turns server authentication failures, identified by an error name, into local reactions and
 * STWAccountError codes published through AccountManager.notifySessionError. It also completes a
 * pending login on success. The authData field holds the login in progress, with its context,
 * authenticator and completion callback. A failure first hands the error to that authenticator. A
 * success clears the field before invoking the callback, so one pending login completes once.
 * Depending on the error, the failure path writes preference flags, stops calls or background
 * services, or triggers a token refresh or a server-migration check instead of publishing an
 * error. logout delegates to a LogoutTask.
 */
package com.dormeren.smartms.lib.core.service;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.account.STWAccountError;
import com.dormeren.smartms.lib.core.api.account.login.CompletionCallback;
import com.dormeren.smartms.lib.core.api.account.login.LogoutCallBack;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api_ktx.immobilitydetection.STWBelvivoDetectionApi;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.Map;

import account.AccountManager;
import account.Authenticator;
import login.LoginCompletionHandler;
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter;
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager;
import core.SdkEnvironment;
import geolocation2.GeolocManager;
import app.geolocation.GeolocationManager;
import app.json.JsonSerializer;
import app.valviro.ValviRoManager;
import app.oidc.OpenIDConnectManager;
import app.di.PreferenceStore;
import app.sip.SipManager;
import tasks.LogoutTask;

public final class LoginAuthenticationHandler {

    /**
     * The pending login, or null when none is pending. Only handleAuthenticationSuccess clears it.
     */
    public LoginCompletionHandler authData;
    public static LoginAuthenticationHandler instance;

    /**
     * Same lazy, class-locked creation as the other managers. handleAuthenticationSuccess clears
     * authData through this accessor, so it relies on running on this shared instance.
     */
    public static LoginAuthenticationHandler getInstance() {
        synchronized (LoginAuthenticationHandler.class) {
            if (instance == null) {
                instance = new LoginAuthenticationHandler();
            }
        }
        return instance;
    }

    /**
     * The callback is attached before execute so the task can report back to it.
     */
    public static void logout(LogoutCallBack callback) {
        LogoutTask task = new LogoutTask();
        task.callback = callback;
        task.execute(new Void[0]);
    }

    /**
     * errorName selects exactly one branch. errorParam is read only for ORGANIZATION_EXPIRED,
     * where it must be a JSON object string. Some writes use the passed context and others use the
     * SDK-wide context, so the two may target different preference stores.
     */
    public final void handleAuthenticationFail(final Context context, final Object errorParam, final String errorName) {
        // When a login is pending, its stored password is cleared and its authenticator reports
        // the error before any branch runs. This happens whatever the error name, and authData
        // stays set afterwards.
        if (authData != null) {
            AccountManager.clearEncryptedPassword((Context) authData.context);
            Logger.d(Pair.create("Authenticator", "onAuthenticationFailed"), "AUTHENTICATION", " authentication failed");
            ((Authenticator) authData.authenticator).handleError((Context) authData.context, errorName, (CompletionCallback) authData.callback);
        }
        Logger.d(Pair.create("LoginManager", "handleAuthenticationFail"), "AUTHENTICATION", "handleAuthenticationFail : errorType = " + errorName);
        // Every BAD_DEVICEID flags the preference, sends event 18 and unregisters the user agent
        // before the device-id check decides what to report.
        if ("BAD_DEVICEID".equals(errorName)) {
            PreferenceStore.getPreferences(context).putStringLocked("bad_device_error", Boolean.toString(true));
            SipManager.getInstance().sendEvent(18, true);
            VoipSessionManager.getInstance().unregisterAcmUA(false);
            // The device id is being changed: skip the error and ask for an auth confirmation instead
            if (PreferenceStore.getPreferences(context).getBooleanLocked("should_change_device_id", false)) {
                Logger.d(Pair.create("LoginManager", "handleAuthenticationFail"), "AUTHENTICATION", "Bad device id error received, but ignored since device id is changed starting from that revision r15059");
                PreferenceStore.getPreferences(context).putStringLocked("do_auth_confirmation", Boolean.toString(true));
                SipManager.getInstance().sendEvent(11, false);
            } else {
                // Error code 9 is published only when no device-id change is flagged.
                final STWAccountError stwAccountError = new STWAccountError(9, "BAD_DEVICE_ID");
                AccountManager.instance.notifySessionError(stwAccountError);
            }
        } else if ("UPDATE_CLIENT".equals(errorName)) {
            // The update-needed flag is persisted before the geolocation calls and before code 10
            // is published.
            PreferenceStore.getPreferences(context).putStringLocked("need_version_update", Boolean.toString(true));
            GeolocManager.getInstance().launchGeolocation(context);
            GeolocationManager.getInstance().handleStopGeolocationBeaconEvent(context);
            final STWAccountError stwAccountError = new STWAccountError(10, "APP_NEED_UPDATE");
            AccountManager.instance.notifySessionError(stwAccountError);
        } else if ("AUTH_BAD_PASSWORD".equals(errorName)) {
            Logger.e(Pair.create("LoginManager", "handleAuthenticationFail"), "AUTHENTICATION", "errorType : AUTH_BAD_PASSWORD");
            final STWAccountError stwAccountError = new STWAccountError(28, "AUTH_BAD_PSW");
            AccountManager.instance.notifySessionError(stwAccountError);
        } else if ("ACCOUNT_NOT_EXIST".equals(errorName)) {
            // No session error is published here; the outcome is left to the server-migration
            // check, which receives both the SDK context and the caller's context.
            PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putStringLocked("company_error_reason", "ACCOUNT_NOT_EXIST");
            ServerMigrationController.getInstance().checkServerMigrationProcess(SdkEnvironment.sdkState.context, context);
        } else if ("MSG_INVALID".equals(errorName)) {
            final STWAccountError stwAccountError = new STWAccountError(30, "MSG_INVALID");
            AccountManager.instance.notifySessionError(stwAccountError);
        } else if ("INTERNAL_SERVER_ERROR".equals(errorName)) {
            final STWAccountError stwAccountError = new STWAccountError(29, "INTERNAL_SERVER_ERROR");
            AccountManager.instance.notifySessionError(stwAccountError);
        } else if ("INCOMING_SIP_MESSAGES_LIMIT_REACHED".equals(errorName)) {
            final STWAccountError stwAccountError = new STWAccountError(46, "INCOMING_SIP_MESSAGES_LIMIT_REACHED");
            AccountManager.instance.notifySessionError(stwAccountError);
        } else if ("FAILED_AUTHENTICATION_LIMIT_REACHED".equals(errorName)) {
            final STWAccountError stwAccountError = new STWAccountError(47, "FAILED_AUTHENTICATION_LIMIT_REACHED");
            AccountManager.instance.notifySessionError(stwAccountError);
        } else if ("SUBSCRIBER_INFO_MISSING".equals(errorName)) {
            final STWAccountError stwAccountError = new STWAccountError(45, "SUBSCRIBER_INFO_MISSING");
            AccountManager.instance.notifySessionError(stwAccountError);
        } else if ("SUBSCRIBER_BLOCKED".equals(errorName)) {
            PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putStringLocked("company_error_reason", "SUBSCRIBER_BLOCKED");
            // Read before it is written below, so only the first occurrence notifies. Trace: first
            // call reads false, writes true and publishes 26; a second call reads true and stays
            // silent. When login_use_company_id is false, the flag is never set and every
            // occurrence notifies.
            boolean companyErrorReceived = PreferenceStore.getPreferences(context).getBooleanLocked("company_error_received", false);
            if (PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBooleanLocked("login_use_company_id", true)) {
                BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context), true, "company_error_received");
            }
            // Calls are stopped on every occurrence, including the silent repeats.
            SmartMsManager.getInstance().stopAllCalls2(context);
            if (!companyErrorReceived) {
                final STWAccountError stwAccountError = new STWAccountError(26, "SUBSCRIBER_BLOCKED");
                AccountManager.instance.notifySessionError(stwAccountError);
            }
        } else if ("SUBSCRIBER_DISABLED".equals(errorName)) {
            // Unlike the blocked cases, disabling clears the stored password and always publishes
            // code 42.
            AccountManager.clearEncryptedPassword(context);
            SmartMsManager.getInstance().stopAllCalls2(context);
            final STWAccountError stwAccountError = new STWAccountError(42, "SUBSCRIBER_DISABLED");
            AccountManager.instance.notifySessionError(stwAccountError);
        } else if ("ORGANIZATION_BLOCKED".equals(errorName)) {
            // Same once-only rule as SUBSCRIBER_BLOCKED: the flag is read before anything is
            // written, and publishing depends on that earlier value.
            boolean companyErrorReceived = PreferenceStore.getPreferences(context).getBooleanLocked("company_error_received", false);
            PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putStringLocked("company_error_reason", "ORGANIZATION_BLOCKED");
            if (PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBooleanLocked("login_use_company_id", true)) {
                BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context), true, "company_error_received");
            }
            SmartMsManager.getInstance().stopAllCalls2(context);
            if (!companyErrorReceived) {
                final STWAccountError stwAccountError = new STWAccountError(44, "ORGANIZATION_BLOCKED");
                AccountManager.instance.notifySessionError(stwAccountError);
            }
        } else if ("ALWAYS_CONNECTED_CHANGE_DENIED".equals(errorName)) {
            // The widest teardown of all the branches: it clears the password, sends event 18,
            // unregisters the user agent, and stops ValviRo and Belvivo detection before
            // publishing code 58.
            AccountManager.clearEncryptedPassword(context);
            SipManager.getInstance().sendEvent(18, true);
            VoipSessionManager.getInstance().unregisterAcmUA(false);
            ValviRoManager.getInstance().stopValviRo(context);
            STWBelvivoDetectionApi.INSTANCE.stopBelvivoDetection(context);
            final STWAccountError stwAccountError = new STWAccountError(58, "ALWAYS_CONNECTED_CHANGE_DENIED");
            AccountManager.instance.notifySessionError(stwAccountError);
        } else if (errorParam != null && "ORGANIZATION_EXPIRED".equals(errorName)) {
            PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putStringLocked("company_error_reason", "ORGANIZATION_EXPIRED");
            PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putStringLocked("company_error_received", Boolean.toString(true));
            SmartMsManager.getInstance().stopAllCalls2(SdkEnvironment.sdkState.context);
            final JsonSerializer jsonSerializer = new JsonSerializer();
            // errorParam is cast to String and parsed into a raw Map holding the admin details.
            Map reasonMap = (Map) jsonSerializer.fromJson(Map.class, (String) errorParam);

            // A missing key leaves the value null, and that null is still written to the
            // preferences below.
            String name = null;
            if (reasonMap.containsKey("adminName")) {
                name = reasonMap.get("adminName").toString();
            }
            String email = null;
            if (reasonMap.containsKey("adminEmail")) {
                email = reasonMap.get("adminEmail").toString();
            }
            PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put("AdminEmail", email);
            PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put("AdminName", name);
            final STWAccountError stwAccountError = new STWAccountError(43, "ORGANIZATION_EXPIRED");
            AccountManager.instance.notifySessionError(stwAccountError);
        } else if ("FORCE_WIPEOUT".equals(errorName)) {
            // This branch stops calls through STWCallManager rather than SmartMsManager.
            STWCallManager.getInstance().stopAllCalls(SdkEnvironment.sdkState.context);
            final STWAccountError stwAccountError = new STWAccountError(11, "FORCE_WIPEOUT");
            AccountManager.instance.notifySessionError(stwAccountError);
        } else if ("TACTICAL_AS_ACCOUNT_NOT_EXIST".equals(errorName)) {
            Logger.d(Pair.create("LoginManager", "handleAuthenticationFail"), "SIP|FALLBACK", "switch to the primary FQDN");
            // Clearing the alternative FQDN and resetting the configuration version to "0" falls
            // back to the primary host. No session error is published.
            PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putStringLocked("alternative_fqdn", "");
            PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putStringLocked("configuration_version", "0");
        } else if ("OPENID_TOKEN_EXPIRED".equals(errorName)) {
            // Both flags are set before the refresh starts. No session error is published.
            BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(SdkEnvironment.sdkState.context), true, "openid_token_expired_error");
            BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(SdkEnvironment.sdkState.context), true, "openid_sip_error");
            OpenIDConnectManager.INSTANCE.refreshAccessToken();
        } else if ("NOT_ALLOWED_SUBSCRIPTION".equals(errorName)) {
            Logger.d(Pair.create("LoginManager", "handleAuthenticationFail"), "LOGIN", "NOT_ALLOWED_SUBSCRIPTION");
            final STWAccountError stwAccountError = new STWAccountError(63, "NOT_ALLOWED_SUBSCRIPTION");
            AccountManager.instance.notifySessionError(stwAccountError);
        } else {
            // Reached by any unlisted name, and also by a null errorName, because each comparison
            // calls equals on the literal.
            Logger.d(Pair.create("LoginManager", "handleAuthenticationFail"), "SIP|FALLBACK", "unknown error");
            final STWAccountError stwAccountError = new STWAccountError(2, "UNKNOWN_ERROR");
            AccountManager.instance.notifySessionError(stwAccountError);
        }
    }

    /**
     * Does nothing when no login is pending. Otherwise the pending login is consumed, its callback
     * is invoked if present, and Authenticator.onRegistrationCompleted receives that callback,
     * which may be null.
     */
    public final void handleAuthenticationSuccess() {
        final LoginCompletionHandler data = authData;
        if (data != null) {
            Logger.d(Pair.create("Authenticator", "onAuthenticationSuccess"), "AUTHENTICATION", " authentication success");
            // Cleared before the callback runs, so a failure or success that arrives during the
            // callback finds no pending login.
            getInstance().authData = null;
            final CompletionCallback callback = (CompletionCallback) data.callback;
            if (callback != null) {
                callback.onSuccess();
            }
            Authenticator.onRegistrationCompleted(callback);
        }
    }


}

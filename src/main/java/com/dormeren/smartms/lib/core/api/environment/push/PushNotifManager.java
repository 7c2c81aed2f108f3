package com.dormeren.smartms.lib.core.api.environment.push;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.receiver2.RegistrationBroadcastReceiver;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.push.IPushConnector;

import app.di.PreferenceStore;
import app.push.PushRegistrator;
import core.SdkEnvironment;

/**
 * Registers the application to the push service through the connector given in the PushConfig,
 * and tells the SDK (broadcast "registrationComplete") when a new push token is known.
 */
public final class PushNotifManager {

    private static final String CLASS_NAME = "PushNotifManager";
    private static final String ACTION_REGISTRATION_COMPLETE = "registrationComplete";
    private static final String KEY_PUSH_TOKEN = "gcm_reg_id";

    private static RegistrationBroadcastReceiver registrationReceiver;

    private PushNotifManager() {
    }

    private static IPushConnector getPushConnector() {
        PushConfig pushConfig = SdkEnvironment.sdkState.pushConfig;
        return pushConfig != null ? pushConfig.getPushConnector() : null;
    }

    private static IPushConnector.ConnectorCallback newConnectorCallback(final Context context) {
        return new IPushConnector.ConnectorCallback() {
            @Override
            public void completeRegister(String token) {
                // The registrator stores the new token and sends the registration broadcast.
                new PushRegistrator().onNewToken(context, token);
            }

            @Override
            public String getSavedToken() {
                return PreferenceStore.getPreferences(context).getStringLocked(KEY_PUSH_TOKEN, "");
            }
        };
    }

    /**
     * Starts the registration to the push service; without a configured connector nothing is done.
     */
    public static void registerPushNotif(Context context) {
        IPushConnector pushConnector = getPushConnector();
        if (pushConnector == null) {
            Logger.w(Pair.create(CLASS_NAME, "registerPushNotif"), "GOOGLE_CLOUD_MESSAGING", "No push connector configured");
            return;
        }
        pushConnector.initCallback(new PushRegistrator());
        pushConnector.registerInBackground(context, newConnectorCallback(context));
    }

    /**
     * Checks the push registration through the connector; errors go to the given callback.
     *
     * @return the connector's answer, false without a configured connector
     */
    public static boolean checkPushRegistrationStatus(Context context, IPushConnector.IErrorCallback errorCallback) {
        IPushConnector pushConnector = getPushConnector();
        if (pushConnector == null) {
            Logger.w(Pair.create(CLASS_NAME, "checkPushRegistrationStatus"), "GOOGLE_CLOUD_MESSAGING", "No push connector configured");
            return false;
        }
        return pushConnector.checkRegistrationStatus(context, errorCallback, newConnectorCallback(context));
    }

    /**
     * Tells the SDK that the push registration completed.
     */
    public static void sendBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_REGISTRATION_COMPLETE));
    }

    /**
     * Registers, once, the receiver that registers to the SIP server when the push registration
     * completes.
     */
    public static synchronized void registerGCMBroadcastReceiver(Context context) {
        if (registrationReceiver != null) {
            return;
        }
        registrationReceiver = new RegistrationBroadcastReceiver();
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(registrationReceiver, new IntentFilter(ACTION_REGISTRATION_COMPLETE));
    }
}

/*
 * Handles the registrationComplete broadcast. Once the first_cug preference is true and neither
 * always-connected setting is on, it sends event 14 to SipManager. A null intent, a blank action
 * or any other action returns without reading preferences.
 */
package app.receiver2;

import app.async.tasks.SdkConfigurationManager;
import app.sip.SipManager;

import app.prefs.PreferenceStoreFactory;

import app.di.PreferenceStore;
import app.media.StringUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper;
import com.dormeren.smartms.lib.logger.Logger;

import core.SdkEnvironment;

/**
 * A {@link BroadcastReceiver} to receive the response from the GCM
 * registration.
 */
public final class RegistrationBroadcastReceiver extends BroadcastReceiver {
    /**
     * Handles the registration complete broadcast.
     *
     * @param context The application context.
     * @param intent  The data received through the intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (StringUtil.isBlank(action)) {
            return;
        }
        // Check the intent action
        if (! "registrationComplete".equals(action)) {
            return;
        }
        final boolean isUserAuthenticatedAndAccountSynced = PreferenceStore.getPreferences(context).getBoolean("first_cug", false);
        Logger.d(
                Pair.create("RegistrationBroadcastReceiver", "onReceive"), "SERVICE",
                ConfigurationTextHelper.translate("Receive brodcast registration GCM and isUserAuthenticatedAndAccountSynced = ",
                        isUserAuthenticatedAndAccountSynced));

        if (isUserAuthenticatedAndAccountSynced) {
            // This flag is read through SdkEnvironment's stored context, not the received one, so
            // that state must be set up before the broadcast arrives.
            boolean alwaysConnected = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBoolean("AlwaysConnected", false);
            if (!alwaysConnected) {
                SdkConfigurationManager.getInstance();
                // A second always-connected check from a different preference source; both must be
                // off for the event to be sent.
                if (!PreferenceStoreFactory.getPreferences(context).isAlwaysConnectedMode()) {
                    SipManager.getInstance().sendEvent(14, null);
                }
            }
        }
    }

}

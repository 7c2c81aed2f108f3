package app.features;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import app.voip4.AlertIntentFactory;

/**
 * Last step of the VoIP feature activation chain (VoipFeatureDialogs: VoIP dialog, walkie-talkie,
 * call out, then this step). The user has now gone through the dialogs of the features just
 * activated, so the "new feature activated" notification that may still announce them
 * (NewFeatureActivatedNotification, tag "NEW_FEATURE_ACTIVATED", id 10) is removed.
 */
public final class FeatureActivationFinalStep implements AlertIntentFactory {
    public final boolean voipEnabled;
    public final boolean walkieTalkieEnabled;
    public final boolean callOutEnabled;

    public FeatureActivationFinalStep(boolean voipEnabled, boolean walkieTalkieEnabled, boolean callOutEnabled) {
        this.voipEnabled = voipEnabled;
        this.walkieTalkieEnabled = walkieTalkieEnabled;
        this.callOutEnabled = callOutEnabled;
    }

    @Override
    public final void execute() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPCallHelper", "showVoipFeatureActivationDialog"), "SETTINGS|SETTINGS_USER",
                "activation dialogs done : voip = " + this.voipEnabled + " walkie talkie = " + this.walkieTalkieEnabled + " call out = " + this.callOutEnabled);
        NotificationManager nm = (NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel("NEW_FEATURE_ACTIVATED", 10);
        }
    }
}

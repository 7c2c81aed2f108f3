/*
 * One step in a chain of feature-activation prompts. When STWCallManager allows call out and the
 * feature is enabled, it shows an activation dialog, passes the next step to that dialog's
 * listener and stores the dialog in the shared VoipFeatureDialogs.callOutDialog. Otherwise it runs
 * the next step at once.
 */
package app.voip4;

import android.content.Context;
import android.util.Pair;

import app.features.FeatureActivationFinalStep;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class CallOutFeatureAction implements AlertIntentFactory {
    public final Context context;
    public final boolean enabled;
    public final AlertIntentFactory next;

    public CallOutFeatureAction(Context context, boolean enabled, FeatureActivationFinalStep next) {
        this.context = context;
        this.enabled = enabled;
        this.next = next;
    }

    @Override
    public final void execute() {
        boolean callOutAllowed = STWCallManager.getInstance().isCallOutAllowed(this.context);
        if (callOutAllowed && this.enabled) {
            STWLoggerHelper.LOGGER.d(Pair.create("VoIPCallHelper", "showVoipFeatureActivationDialog"), "SETTINGS|SETTINGS_USER", " VOIP_FEATURE_ACTIVATED  : 2 ");
            STWLoggerHelper.LOGGER.i(Pair.create("VoIPCallHelper", "showVoipFeatureActivationDialog"), "SETTINGS|SETTINGS_USER", "show  voip call out dialog ... ");
            VoipFeatureDialogs.callOutDialog = VoipFeatureDialogs.showActivationDialog(R.string.voip_call_out_settings_label, this.context.getString(R.string.voip_call_out_settings_description), this.next);
        } else {

            // An open call-out dialog is dismissed only when call out is no longer allowed; if the
            // feature is merely disabled, the dialog stays up.
            if ((!callOutAllowed) && (VoipFeatureDialogs.callOutDialog != null) && (VoipFeatureDialogs.callOutDialog.isShowing()))
                VoipFeatureDialogs.callOutDialog.dismiss();
            // Without this call the remaining steps of the chain would never run when this step is
            // skipped.
            this.next.execute();
        }
    }
}

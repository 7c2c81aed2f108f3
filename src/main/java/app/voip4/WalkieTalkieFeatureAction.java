/*
 * The middle step of the activation chain. If STWCallManager allows walkie-talkie and the feature
 * is enabled, it shows the walkie-talkie dialog, stores it in
 * VoipFeatureDialogs.walkieTalkieDialog and passes the next step to the dialog's listener.
 * Otherwise it runs the next step directly.
 */
package app.voip4;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class WalkieTalkieFeatureAction implements AlertIntentFactory {
    public final Context context;
    public final boolean enabled;
    public final AlertIntentFactory next;

    /**
     * The parameter type is CallOutFeatureAction, so this step is always followed by the call-out
     * step.
     */
    public WalkieTalkieFeatureAction(Context context, boolean enabled, CallOutFeatureAction next) {
        this.context = context;
        this.enabled = enabled;
        this.next = next;
    }

    @Override
    public final void execute() {
        boolean walkieTalkieAllowed = STWCallManager.getInstance().isWalkieTalkieAllowed(this.context);
        if (walkieTalkieAllowed
                && this.enabled) {
            STWLoggerHelper.LOGGER.d(Pair.create("VoIPCallHelper", "showVoipFeatureActivationDialog"), "SETTINGS|SETTINGS_USER", " WALKIE_TALKIE_FEATURE_ACTIVATED  : 1 ");
            STWLoggerHelper.LOGGER.i(Pair.create("VoIPCallHelper", "showVoipFeatureActivationDialog"), "SETTINGS|SETTINGS_USER", "show walkie talkie dialog ... ");
            VoipFeatureDialogs.walkieTalkieDialog = VoipFeatureDialogs.showActivationDialog(R.string.voip_walkie_talkie_settings_label, this.context.getString(R.string.voip_walkie_talkie_settings_description), this.next);
        } else {

            // A visible dialog is dismissed only when the feature is not allowed, not when it is
            // merely disabled.
            if ((!walkieTalkieAllowed) && (VoipFeatureDialogs.walkieTalkieDialog != null) && (VoipFeatureDialogs.walkieTalkieDialog.isShowing()))
                VoipFeatureDialogs.walkieTalkieDialog.dismiss();
            this.next.execute();
        }
    }
}

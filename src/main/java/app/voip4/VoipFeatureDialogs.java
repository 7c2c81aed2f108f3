/*
 * Starts a chain of up to three activation prompts for the VoIP call, walkie-talkie and call-out
 * features whose codes appear in the list. When the app is in the background, it posts one
 * NewFeatureActivatedNotification instead. In the foreground the chain runs VoIP, then
 * WalkieTalkieFeatureAction, then CallOutFeatureAction, then FeatureActivationFinalStep. Each
 * stage shows its dialog only when its feature is both allowed and enabled, passing the next stage
 * to the dialog listener; otherwise it runs the next stage immediately.
 */
package app.voip4;

import app.util.CommonUtil;

import app.dialog.DialogHelper;

import app.callbacks.GenericDialogClickListener;

import app.features.FeatureActivationFinalStep;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.List;

import androidx.appcompat.app.AlertDialog;

import app.notification3.NewFeatureActivatedNotification;

public abstract class VoipFeatureDialogs {

    /**
     * Each field holds the last dialog of one stage, so a later run can dismiss it when that
     * feature stops being allowed.
     */
    public static AlertDialog callOutDialog = null;
    public static AlertDialog walkieTalkieDialog = null;
    public static AlertDialog voipDialog = null;

    public static AlertDialog showActivationDialog(int resId, String description, AlertIntentFactory next) {
        AlertDialog dialog = null;
        Activity currentActivity = MainApplication.getInstance().getCurrentActivity();
        // Without a current activity nothing is shown and null is returned, which callers store as
        // is.
        if (currentActivity != null) {
            Context context = MainApplication.getContext();
            String title = context.getResources().getString(resId);
            dialog = DialogHelper.showDialog(currentActivity,

                    title,
                    description,
                    R.string.accept_action_title,

                    0,
                    0,
                    false,
                    new GenericDialogClickListener(next, 8),

                    null);
        }
        return dialog;
    }

    public static void showVoipFeatureActivationDialog(Context context, List list) {
        // When the app is not in the foreground, no dialog is attempted and the notification
        // receives the whole list.
        if (!CommonUtil.isApplicationInForeground(context)) {
            NewFeatureActivatedNotification newFeatureActivatedNotification = new NewFeatureActivatedNotification(context, list);
            newFeatureActivatedNotification.showNotification();
        } else {
            STWLoggerHelper.LOGGER.i(Pair.create("VoIPCallHelper", "showVoipFeatureActivationDialog"), "SETTINGS|SETTINGS_USER", "showing Activation Voip Feature Dialog ...");

            // feature codes: 4 = VoIP call, 2 = walkie-talkie, 32 = call out
            boolean voipEnabled = list.contains(4);
            boolean walkieTalkieEnabled = list.contains(2);
            boolean callOutEnabled = list.contains(32);

            // The chain is built back to front, so each stage holds a reference to the one after
            // it.
            CallOutFeatureAction callOutAction = new CallOutFeatureAction(context, callOutEnabled, new FeatureActivationFinalStep(voipEnabled, walkieTalkieEnabled, callOutEnabled));
            WalkieTalkieFeatureAction walkieTalkieAction = new WalkieTalkieFeatureAction(context, walkieTalkieEnabled, callOutAction);

            boolean voipCallAllowed = STWCallManager.getInstance().isVoipCallAllowed(context);
            if (voipCallAllowed && voipEnabled) {
                STWLoggerHelper.LOGGER.d(Pair.create("VoIPCallHelper", "showVoipFeatureActivationDialog"), "SETTINGS|SETTINGS_USER", " VOIP_FEATURE_ACTIVATED  : 2 ");
                STWLoggerHelper.LOGGER.i(Pair.create("VoIPCallHelper", "showVoipFeatureActivationDialog"), "SETTINGS|SETTINGS_USER", "show  voip call dialog ... ");
                voipDialog = showActivationDialog(R.string.voip_call_settings_label, context.getString(R.string.voip_call_settings_description), walkieTalkieAction);
            } else {
                if ((!voipCallAllowed) && (voipDialog != null) && (voipDialog.isShowing())) {
                    voipDialog.dismiss();
                }
                // Skipping VoIP still runs the walkie-talkie stage, which in turn can reach call
                // out.
                walkieTalkieAction.execute();
            }
        }
    }

}

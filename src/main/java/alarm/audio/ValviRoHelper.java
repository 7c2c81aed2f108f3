package alarm.audio;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.widget.Toast;

import app.channel.ValviRoSettings2;
import app.config7.AppConfig;
import app.dispatch3.DialogClickListener;
import app.settings.DialogButtonClickListener;
import app.util.AlertHelper;
import app.util.AlertType;
import app.util.DismissCallbackListener;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;
import com.dormeren.smartms.ui.activity.DradaVoActivity;
import android.app.AlertDialog;
import dialogs.DialogHelper;
import kotlin.jvm.functions.Function1;
import preferences.PreferenceHelper;

/**
 * Helper class of the Lone Worker settings.
 */
public abstract class ValviRoHelper {

    /**
     * Only one lone worker dialog is tracked at a time; showing a new one replaces the reference.
     */
    public static AlertDialog dialog;

    /**
     * Create an intent to start the man down activity
     *
     * @param detectedAngle angle of man down
     * @param context       context
     * @return man down intent
     */
    public static Intent createDradaVoIntent(int detectedAngle, Context context) {
        // The alert starts as a side effect of building the intent, even if the intent is never
        // launched.
        AlertHelper.getInstance(context).startAlert(AlertType.DradaVoAlert);
        Intent intent = new Intent(context, DradaVoActivity.class);
        intent.putExtra("key_man_down_detected_angle", detectedAngle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Dismiss man down dialog
     */
    public static void dismissDradaVoDialog() {
        // Cleared only when it was showing; a dialog that is already hidden keeps its reference.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Show man down dialog
     *
     * @param context context
     */
    public static void showDradaVoDialog(Context context, String message) {
        // Skips showing while one is visible, to avoid stacked dialogs.
        if (null != dialog && dialog.isShowing()) return;
        Activity currentActivity = MainApplication.getInstance().getCurrentActivity();
        // Without a current activity nothing is shown and the dialog reference stays unchanged.
        if (currentActivity != null) {
            dialog = DialogHelper.showMessageDialog(currentActivity,
                    context.getString(2132019004), message, 2132017766,
                    0, 0, false, new DialogButtonClickListener(13), null);
        }
    }

    /**
     * Show start Lone Worker dialog
     *
     * @param context context
     */
    public static void showStartValviRoDialog(Context context, String message, Function1 dispatcher) {
        Activity activity = MainApplication.getInstance().getCurrentActivity();
        if (activity != null) {
            STWLoggerHelper.LOGGER.i(Pair.create("ValviRoHelper", "startValviRoEnabledDialog"), "APPLICATION", "start Lone Worker Enabled Dialog");
            // Unlike showDradaVoDialog, this does not check for an open dialog and overwrites the
            // shared reference.
            dialog = DialogHelper.showMessageDialog(activity, context.getString(2132019004), message, 2132018005, 0, 0, true,
                    new DialogClickListener(dispatcher, context, 24), null);

            // Cancelling reports through the same dispatcher as the buttons.
            dialog.setOnCancelListener(new DismissCallbackListener(1, dispatcher));
        }
    }

    /**
     * Start lone worker in case enabled in settings
     *
     * @param context context
     */
    public static void startValviRoIfEnabled(Context context, Boolean calibrate) {
        if (ValviRoSettings2.isEnabled()) {
            // The phone-locked option defaults to the app config value when unset.
            boolean currentValviRoPhoneLocked = PreferenceHelper.getInstance(context).getBoolean("setting_lone_worker_phone_locked", AppConfig.enableEmoji);

            STWLoggerHelper.LOGGER.i(Pair.create("ValviRoHelper", "startValviRoIfSettingEnabled"),
                    "SETTINGS|SETTINGS_USER",
                    "currentValviRoPhoneLocked" + " = " + currentValviRoPhoneLocked);

            STWValviRoManager.getInstance().startValviRo(context, calibrate, false, currentValviRoPhoneLocked, new ValviRoStartLogger());
        }
    }

    /**
     * Removes the lone worker change notification (ValviRoChangedNotification: tag
     * LONE_WORKED_CHANGED, id 13), posted in place of the start dialog while in background.
     */
    public static void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel("LONE_WORKED_CHANGED", 13);
    }

    /**
     * Shows a short lone worker message to the user (for example that calibration started).
     */
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}

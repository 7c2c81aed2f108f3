/*
 * Shows a dialog-styled warning that the app is about to disconnect automatically. Each onStart
 * cancels the matching notification and schedules an AppTaskDispatcher on the main looper to run
 * after 30 seconds. It also shows a dialog with close and disconnect buttons and starts a
 * repeating vibration. onStop cancels the vibration, removes the pending task and dismisses the
 * dialog, so all of these last only while the screen is started.
 */
package com.dormeren.smartms.ui.activity;

import static android.util.Pair.create;
import static com.dormeren.smartms.MainApplication.getInstance;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;
import static app.dialog.DialogHelper.createDialog;
import static app.process.util.ProcessQueryHelper.resolveThemeColorWithAlpha;
import static app.util.CommonUtil.keepActivityAwake;

import app.task.AppTaskDispatcher;

import app.callbacks.GenericDialogClickListener;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt;

import java.util.concurrent.TimeUnit;

import androidx.appcompat.app.AlertDialog;

import app.notification3.AutomaticDisconnectNotification;

import app.callbacks.AutoDisconnectDialogListener;

import events.MainEvent;

public class AutomaticDisconnectActivity extends BaseActivity {

    public Vibrator vibrator;
    public AlertDialog disconnectDialog;
    public AppTaskDispatcher timeoutRunnable;
    public Handler handler;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, so the window is built with the dialog
        // style.
        setTheme(android.R.style.Theme_Dialog);
        super.onCreate(savedInstanceState);

        keepActivityAwake(this, false);

        getWindow().setBackgroundDrawable(new ColorDrawable(resolveThemeColorWithAlpha(
                this, 0,
                R.color.darkBackground)));
    }

    @Override
    public final void onDestroy() {
        Activity currentActivity = getInstance().getCurrentActivity();
        // The application's current-activity reference is cleared only if it still points to an
        // instance of this class. A screen that registered itself since then is left in place.
        if (currentActivity != null && currentActivity.getClass().equals(AutomaticDisconnectActivity.class)) {
            getInstance().setCurrentActivity(null);
        }
        super.onDestroy();
    }

    @Override
    public final void onMainEventReceived(MainEvent mainEvent) {

    }

    @Override
    public final int getActivityType() {
        return 0;
    }

    @Override
    public final void onStart() {
        super.onStart();

        LOGGER.i(create(AutomaticDisconnectActivity.class.getSimpleName(), "onStart"),
                "APPLICATION", "automatic disconnect activity started");

        AutomaticDisconnectNotification.cancelNotification(this);

        LOGGER.i(create(AutomaticDisconnectActivity.class.getSimpleName(), "showAutoDisconnectDialog"), "APPLICATION", "showing Auto disconnect Dialog ...");

        handler = new Handler(Looper.getMainLooper());
        timeoutRunnable = new AppTaskDispatcher(this, 8);
        // Because onStop removes this callback, the task runs only if the screen stays started for
        // the full 30 seconds. A new 30-second wait begins on each onStart.
        handler.postDelayed(this.timeoutRunnable, TimeUnit.SECONDS.toMillis(30));

        String title = getResources().getString(R.string.AUTOMATIC_DISCONNECTION_TITLE);
        String message;
        String deviceName = getString(R.string.app_name);
        // The app_name resource is the default, which the account manager may replace; the result
        // fills the placeholder of AUTO_DISCONNECT_MESSAGE.
        deviceName = STWAccountManagerKt.INSTANCE.getAppName(this, deviceName);

        message = getString(R.string.AUTO_DISCONNECT_MESSAGE, deviceName);

        disconnectDialog = createDialog(this, title, message, R.string.AUTO_DISCONNECT_CLOSE_BUTTON,
                R.string.AUTO_DISCONNECT_BUTTON, 0, false,
                new AutoDisconnectDialogListener(this),
                new GenericDialogClickListener(this, 0));

        LOGGER.i(create(AutomaticDisconnectActivity.class.getSimpleName(), "startVibrator"), "APPLICATION", "---startVibrator");

        // Any vibration left from an earlier onStart is cancelled before a new one begins, so two
        // patterns never overlap.
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The pattern is 0 ms wait, 200 ms on, 500 ms off, 300 ms on, 500 ms off. Repeat index 0
        // loops it from the start, every 1500 ms, until cancel() is called.
        long[] pattern = new long[]{0, 200, 500, 300, 500};
        vibrator.vibrate(pattern, 0);
    }

    @Override
    public final void onStop() {
        LOGGER.i(create(AutomaticDisconnectActivity.class.getSimpleName(), "onStop"), "APPLICATION", "automatic disconnect activity stopped");

        LOGGER.i(create(AutomaticDisconnectActivity.class.getSimpleName(), "stopVibrator"), "APPLICATION", "---stopVibrator");

        // The vibrator reference is kept after cancelling; onStart cancels it again before
        // replacing it.
        if (vibrator != null) {
            vibrator.cancel();
        }

        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }

        // Only the dialog created by the latest onStart is dismissed; the next onStart builds a
        // new one.
        if (disconnectDialog != null) {
            disconnectDialog.dismiss();
        }
        super.onStop();
    }

}

/*
 * Shows the lone worker alert screen when the connection is lost, and ties a notification and a
 * proximity wake lock to its visibility. While in the foreground, it cancels the no-connection
 * notification and holds the wake lock on supported devices. When it goes to the background while
 * STWValviRoManager still reports the loss and the user has not dismissed it, it posts that
 * notification with the last loss time. A tap on the background acknowledges the alert, stops the
 * alert sound and finishes the task. Main event action 2000 also finishes it.
 */
package com.dormeren.smartms.ui.activity;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.util.CommonUtil;
import app.util.DeviceCompatibility;
import app.util.ProximityWakeLock;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;

import java.util.Date;

import alarm.audio.PositiveSecurityAudioUtil;

import app.notification5.NoConnectionNotification;

import events.MainEvent;

/**
 * Alert screen shown by the lone worker feature when the connection is lost.
 */
public class AlertNoConnectionActivity extends BaseActivity implements View.OnClickListener {

    public ProximityWakeLock proximitySensorManager;
    /**
     * This is set by onClick before finishing. onPause runs while the activity finishes and checks
     * this flag, so an alert the user acknowledged does not reappear as a notification.
     */
    public boolean closeButtonClicked = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_no_connection);
        LOGGER.i(create(AlertNoConnectionActivity.class.getSimpleName(), "onCreate"), "LONE_WORKER", "AlertNoConnection screen is popped");
        // Created before the first onResume, which is where the lock is first taken. After
        // onDestroy sets it to null, setProximitySensorEnabled only logs a warning.
        proximitySensorManager = new ProximityWakeLock(this);
        CommonUtil.keepActivityAwake(this, false);
        LinearLayout alertNoConnectionBackground = findViewById(R.id.alert_no_connection_background); //  a click on the background dismisses the activity
        alertNoConnectionBackground.setOnClickListener(this);
    }

    @Override
    public final void onDestroy() {
        proximitySensorManager = null;
        super.onDestroy();
    }

    @Override
    public final void onMainEventReceived(MainEvent mainEvent) {
        if (mainEvent == null) {
            return;
        }
        // check if it's the same event
        switch (mainEvent.action) {
            // Only action 2000 is handled; every other action is ignored.
            case 2000:
                // close the No connexion activity
                LOGGER.i(create(AlertNoConnectionActivity.class.getSimpleName(), "onMessageEvent"), "LONE_WORKER", "receive POSITIVE_SECURITY_CLOSE_ALERT event");
                finishAndRemoveTask();
                break;
        }
    }

    @Override
    public final void onStop() {
        // The wake lock is released whenever the screen stops being visible, and taken again in
        // onResume.
        setProximitySensorEnabled(false);
        super.onStop();
    }

    @Override
    public final void onPause() {
        // Launch no connection notification when there is no connection and the activity goes background
        if (STWValviRoManager.getInstance().isConnectionLostDetected() && !closeButtonClicked) {
            Date lastConnectionLostTime = STWValviRoManager.getInstance().getLastConnectionLostTime();
            NoConnectionNotification notification = new NoConnectionNotification(this);
            // The notification gets its own copy of the loss time, or null when no loss time was
            // recorded.
            notification.date = lastConnectionLostTime != null ? (Date) lastConnectionLostTime.clone() : null;
            notification.showNotification();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        // when the user goes in the foreground, cancel the no connection notification
        NoConnectionNotification.cancelNoConnectionNotification(this);
        setProximitySensorEnabled(true);
        super.onResume();
    }

    public final void setProximitySensorEnabled(boolean enableProximitySensor) {
        // On devices where this check returns false, the lock is always released, even when the
        // caller asks to enable it.
        boolean shouldEnableProximitySensor = DeviceCompatibility.isNotUv350OrTelo();

        LOGGER.d(create(AlertNoConnectionActivity.class.getSimpleName(), "enableProximitySensor"), "NoConnection", "enableProximitySensor value :" + enableProximitySensor + " shouldEnableProximitySensor = " + shouldEnableProximitySensor);

        if (proximitySensorManager != null) {
            // The lock is held only when both the caller and the device check allow it. Otherwise
            // setWakeLockHeld is called with both arguments false.
            if (enableProximitySensor && shouldEnableProximitySensor) {
                proximitySensorManager.setWakeLockHeld(true, true);
            } else {
                proximitySensorManager.setWakeLockHeld(false, false);
            }
        } else {
            LOGGER.w(create(AlertNoConnectionActivity.class.getSimpleName(), "enableProximitySensor"), "NoConnection", "mProximitySensorManager is null ");
        }

    }

    @Override
    public final boolean shouldApplyBottomPadding() {
        // This screen applies the bottom value itself, as a margin on the background view in
        // applyEdgePadding.
        return false;
    }

    @Override
    public final void applyEdgePadding(int horizontalPadding, int topMarginPadding, int horizontalSideNewMargin, int bottomMarginPadding) {
        // The horizontal values become left and right padding on the reconnect, icon and
        // background views. The top margin goes only to the reconnect view and the bottom margin
        // only to the background. The casts require these views to have ConstraintLayout
        // parameters.
        LinearLayout alertNoConnectionReconnect = findViewById(R.id.alert_no_connection_reconnect);
        alertNoConnectionReconnect.setPadding(horizontalPadding, 0, horizontalSideNewMargin, 0);
        ConstraintLayout.LayoutParams alertNoConnectionReconnectLayoutParams = (ConstraintLayout.LayoutParams) alertNoConnectionReconnect.getLayoutParams();
        alertNoConnectionReconnectLayoutParams.topMargin = topMarginPadding;
        alertNoConnectionReconnect.setLayoutParams(alertNoConnectionReconnectLayoutParams);

        View alertNoConnectionIcon = findViewById(R.id.alert_no_connection_icon);
        alertNoConnectionIcon.setPadding(horizontalPadding, 0, horizontalSideNewMargin, 0);

        View alertNoConnectionBackground = findViewById(R.id.alert_no_connection_background);
        alertNoConnectionBackground.setPadding(horizontalPadding, 0, horizontalSideNewMargin, 0);
        ConstraintLayout.LayoutParams alertNoConnectionBackgroundLayoutParams = (ConstraintLayout.LayoutParams) alertNoConnectionBackground.getLayoutParams();
        alertNoConnectionBackgroundLayoutParams.bottomMargin = bottomMarginPadding;
        alertNoConnectionBackground.setLayoutParams(alertNoConnectionBackgroundLayoutParams);
    }

    @Override
    public void onClick(View view) {
        // Set first, so the onPause triggered by finishAndRemoveTask sees it and skips the
        // notification.
        closeButtonClicked = true;
        LOGGER.i(create(AlertNoConnectionActivity.class.getSimpleName(), "initEvent"), "LONE_WORKER", "click on close button");
        STWValviRoManager.getInstance().positiveSecurityAcknowledged();
        PositiveSecurityAudioUtil.getInstance().stopSound(this, 0, true);
        // After stopping the sound, the static instance is cleared so a later alert does not reuse
        // this one.
        PositiveSecurityAudioUtil.instance = null;
        finishAndRemoveTask();
    }

    @Override
    public final int getActivityType() {
        return 54;
    }
}

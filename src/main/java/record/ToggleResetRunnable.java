/*
 * Runnable that acts only when the record button is in user mode 0. It then switches the button to
 * mode 2, starts the ripple animation unless the required mode is 2, and locks the screen
 * orientation when auto-rotate is on.
 */
package record;

import app.util.CommonUtil;

import android.app.Activity;
import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.message.record.RecordButton;
import com.dormeren.smartms.ui.view.ripple.RippleBackground;
import com.dormeren.smartms.ui.view.ripple.RippleView;

import java.util.Iterator;

public final class ToggleResetRunnable implements Runnable {

    public final RecordButton button;

    public ToggleResetRunnable(RecordButton button) {
        this.button = button;
    }
    @Override
    public final void run() {
        RecordButton buttonR = this.button;
        // In any other mode nothing happens, so running again after the switch to 2 does nothing.
        if (buttonR.getUserMode() == 0) {
            buttonR.setUserMode(2);
            if (2 != buttonR.getRequiredMode()) {
                RippleBackground rippleBackground = buttonR.getRippleBackground();
                // getClass() throws NullPointerException here if there is no ripple background.
                rippleBackground.getClass();
                STWLoggerHelper.LOGGER.d(Pair.create("RippleBackground", "startRippleAnimation"), "CUSTOM_VIEW", "Ripple effect started");
                rippleBackground.setVisibility(View.VISIBLE);
                // The background is made visible on every run, but the ripple views and the
                // animator set start only once.
                if (!rippleBackground.animationStarted) {
                    Iterator<RippleView> it = rippleBackground.rippleViews.iterator();
                    while (it.hasNext()) {
                        it.next().setVisibility(View.VISIBLE);
                    }
                    rippleBackground.animatorSet.start();
                    rippleBackground.animationStarted = true;
                }
            }
            if (CommonUtil.isAutoRotateEnabled(buttonR.getContext())) {
                STWLoggerHelper.LOGGER.d(Pair.create("RecordButton", "onTouch"), "VOIP|VOIP_Channel", "SCREEN_ORIENTATION_LOCKED");
                Activity activity = MainApplication.getInstance().getCurrentActivity();
                // Without a current activity, only a warning is logged and the orientation stays
                // unlocked.
                if (activity == null) {
                    STWLoggerHelper.LOGGER.w(Pair.create("CommonUtil", "lockScreenOrientation"), "APPLICATION", "activity is null");
                } else {
                    // The value 14 is ActivityInfo.SCREEN_ORIENTATION_LOCKED, which keeps the
                    // current orientation.
                    activity.setRequestedOrientation(14);
                }
            }
        }
    }
}

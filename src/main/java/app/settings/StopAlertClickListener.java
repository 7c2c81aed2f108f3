/*
 * Handles the stop button on the sent-alert screen. It disables the button, asks STWValviRoManager
 * to stop the alert, and finishes the host activity if the fragment still has one.
 */
package app.settings;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;

public final class StopAlertClickListener implements View.OnClickListener {
    public final DradaVoSentAlertFragment fragment;

    public StopAlertClickListener(DradaVoSentAlertFragment dradaVoSentAlertFragment) {
        this.fragment = dradaVoSentAlertFragment;
    }

    @Override
    public final void onClick(View view) {
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        loggerDelegate.i(Pair.create("DradaVoSentAlertFragment", "initEvent"), "LONE_WORKER|MAN_DOWN", "Stop alert button is pressed");
        // Disabled first, so another tap before the activity finishes cannot send a second stop
        // request.
        this.fragment.stopButton.setEnabled(false);
        STWValviRoManager.getInstance().stopDradaVoAlert(this.fragment.getContext());
        if (this.fragment.getActivity() != null) {
            loggerDelegate.d(Pair.create("DradaVoSentAlertFragment", "initEvent"), "LONE_WORKER|MAN_DOWN", "cancel DradaVoSentalertFragment after stop button clicked ");
            // Finishing the whole activity, rather than popping the fragment, closes the alert
            // screen.
            this.fragment.getActivity().finish();
        }
    }
}

/*
 * Cancels a pending DradaVo pre-alarm when the fragment's cancel button is tapped. The button is
 * disabled, the cancel request goes to STWValviRoManager with the fragment's detected angle, and
 * the host activity is then asked to refresh its content.
 */
package app.settings;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;
import com.dormeren.smartms.ui.activity.DradaVoActivity;

/**
 * Handle the click on Cancel button
 */
public final  class DradaVoCancelListener implements View.OnClickListener {

    public final DradaVoTriggeredFragment fragment;
    public DradaVoCancelListener(DradaVoTriggeredFragment fragment )
    {
     this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        STWLoggerHelper.LOGGER.i(Pair.create("DradaVoTriggeredFragment", "initEvent"), "LONE_WORKER|MAN_DOWN", "handle cancel DradaVo alert on pre-alarm state");
        // Disabled before the request is sent, so repeated taps cannot send the cancel again.
        fragment.cancelButton.setEnabled(false);
        STWValviRoManager.getInstance().cancelDradaVoAlert(fragment.getContext(), fragment.detectedAngle);
        // The refresh is skipped when the fragment has no activity; the host is otherwise assumed
        // to be a DradaVoActivity.
        if (fragment.getActivity() != null) {
            STWLoggerHelper.LOGGER.d(Pair.create("DradaVoTriggeredFragment", "initEvent"), "LONE_WORKER|MAN_DOWN", "replace with DradaVoCanceledFragment after cancel button clicked ");
            ((DradaVoActivity) fragment.getActivity()).refreshContent();
        }
    }
}

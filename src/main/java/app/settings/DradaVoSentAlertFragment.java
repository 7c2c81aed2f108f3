/*
 * Shows the sent-alert screen with the detected angle and a stop button. The layout sits inside a
 * FrameLayout the fragment owns, so a configuration change can rebuild the content in place. Each
 * build follows the same order: inflate, bind views, fill in the message and action bar, then
 * attach a StopAlertClickListener to the new button. The angle is read from the arguments in
 * onCreate and reused by every rebuild.
 */
package app.settings;

import com.dormeren.smartms.R;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.DradaVoActivity;

import app.util.CommonUtil;
import app.util.UiHelpers;
import androidx.core.graphics.Insets;

public class DradaVoSentAlertFragment extends Fragment {
    /**
     * Read from the arguments; stays 0 when no arguments were given.
     */
    public int detectedAngle;
    /**
     * The host frame created in onCreateView; it is null before then, which is why
     * onConfigurationChanged checks it.
     */
    public FrameLayout container;
    public View rootView;
    public Button stopButton;
    public TextView messageText;

    /**
     * Needs messageText to be bound first; the action bar cast assumes a DradaVoActivity host.
     */
    public final void updateAlertMessage() {
        messageText.setText(getString(R.string.man_down_sent_alert_message, detectedAngle));
        if (getActivity() != null) {
            ((DradaVoActivity) getActivity()).getSupportActionBar().setTitle(R.string.man_down_sent_screen_title);
            CommonUtil.applyActivityColors(getActivity(), ((DradaVoActivity) getActivity()).getSupportActionBar(), R.color.dradaVoAlertColor, R.color.darkDradaVoAlertColor);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Skips the rebuild when no view has been created yet.
        if (container != null) {
            container.removeAllViews();
            // A fresh inflate picks up resources for the new configuration; the old views were
            // removed just above, so only one copy remains.
            rootView = View.inflate(getActivity(), R.layout.man_down_sent_alert_fragment, null);
            container.addView(rootView);
            bindViews();
            updateAlertMessage();
            // A new listener is needed because the old button went away with the old layout.
            stopButton.setOnClickListener(new StopAlertClickListener(DradaVoSentAlertFragment.this));
        }
    }

    public final void bindViews() {
        messageText = rootView.findViewById(R.id.txt_man_down_sent_message);
        stopButton = rootView.findViewById(R.id.btn_stop_man_down_sent_alert);
        Insets systemInsets = UiHelpers.getSystemInsets(requireContext());
        // The cast requires the stop button's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stopButton.getLayoutParams();
        // Sets the bottom margin to the bottom system inset so the button clears that inset.
        layoutParams.bottomMargin = systemInsets.bottom;
        stopButton.setLayoutParams(layoutParams);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            detectedAngle = getArguments().getInt("key_man_down_detected_angle");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        STWLoggerHelper.LOGGER.d(Pair.create("DradaVoSentAlertFragment", "onCreateView"), "LONE_WORKER|MAN_DOWN",
                "on create view fragment DradaVoSentAlertFragment");

        // The wrapper is returned rather than the inflated layout, so later rebuilds can swap its
        // child.
        this.container = new FrameLayout(getActivity());
        // Here container is the parent ViewGroup parameter, used only for layout params; the field
        // is this.container.
        rootView = inflater.inflate(R.layout.man_down_sent_alert_fragment, container, false);
        this.container.addView(rootView);
        bindViews();
        updateAlertMessage();
        stopButton.setOnClickListener(new StopAlertClickListener(this));
        return this.container;
    }
}

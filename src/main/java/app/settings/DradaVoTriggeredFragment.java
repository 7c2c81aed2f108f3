/*
 * Shows the DradaVo pre-alarm screen with a progress circle, a title built from the detected
 * angle, and a cancel button. The layout sits inside a FrameLayout that the fragment owns. On a
 * configuration change that layout is swapped in place, then bindViews, initData and the cancel
 * listener are reapplied in that order. initData loads the current timer progress and registers
 * the fragment as a pre-alarm timer observer. onTick then moves the progress circle, and onDetach
 * unregisters the fragment.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;
import com.dormeren.smartms.lib.core.util.timer.SmartMSTimerObserver;
import com.dormeren.smartms.ui.activity.DradaVoActivity;
import com.dormeren.smartms.ui.view.CustomCircleProgressBar;

import app.util.CommonUtil;
import app.util.UiHelpers;
import androidx.core.graphics.Insets;

/**
 * DradaVo alert triggered UI inside DradaVoActivity.
 */
public class DradaVoTriggeredFragment extends Fragment implements SmartMSTimerObserver {

    // Alarm progress timer.
    public CustomCircleProgressBar progressBar;

    // countdown text
    public TextView countdownText;

    public Button cancelButton;

    /**
     * Created in onCreateView and null before that, so a configuration change before the view
     * exists does nothing.
     */
    public FrameLayout container;

    /**
     * Replaced on each configuration change; every bound view is looked up from the current
     * instance.
     */
    public View rootView;

    /**
     * Stays 0 when no arguments are given, and getInt also returns 0 when the key is absent.
     */
    public int detectedAngle = 0;

    /**
     * Handle device orientation changes.
     * @param newConfig This is the Configuration object representing the new device configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again rather than kept, so resources matching the new
        // configuration are used. bindViews must run before initData, because initData writes to
        // countdownText and progressBar.
        if (container != null) {
            container.removeAllViews();
            rootView = View.inflate(getActivity(), R.layout.fragment_pre_alarm_man_down, null);
            container.addView(rootView);
            this.bindViews();
            this.initData();
            // The new layout brings a new button, so the listener has to be attached again or
            // cancel would stop working after rotation.
            cancelButton.setOnClickListener(new DradaVoCancelListener(this));
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            detectedAngle = getArguments().getInt("key_man_down_detected_angle");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        STWLoggerHelper.LOGGER.d(Pair.create("DradaVoTriggeredFragment", "onCreateView"), "LONE_WORKER|MAN_DOWN", "on create view fragment DradaVoTriggeredFragment");

        // Wrapping the layout in a fragment-owned FrameLayout lets onConfigurationChanged replace
        // its contents without recreating the fragment.
        this.container = new FrameLayout(getActivity());
        rootView = inflater.inflate(R.layout.fragment_pre_alarm_man_down, container, false);
        this.container.addView(rootView);
        this.bindViews();
        this.initData();
        cancelButton.setOnClickListener(new DradaVoCancelListener(this));
        return this.container;
    }

    @Override
    public void onDetach() {

        // Matches the registration in initData, so the manager stops calling onTick after detach.
        STWValviRoManager.getInstance().unregisterPreAlarmTimerObserver(this);
        super.onDetach();
    }

    @Override
    public void onTick(long l) {
        // Called by the timer with the current progress, which is applied directly to the circle.
        progressBar.setCurrentValue(l);
    }

    @Override
    public void onTimerStarted() {
        STWLoggerHelper.LOGGER.d(Pair.create("DradaVoTriggeredFragment", "onTimerStarted"), "LONE_WORKER|MAN_DOWN", "onTick, onTimerStarted");
    }

    @Override
    public void onTimerStopped() {
        STWLoggerHelper.LOGGER.d(Pair.create("DradaVoTriggeredFragment", "onTimerStopped"), "LONE_WORKER|MAN_DOWN", "onTick, onTimerStopped");
    }

    @Override
    public void onTimerFinished(Bundle arg) {
        STWLoggerHelper.LOGGER.d(Pair.create("DradaVoTriggeredFragment", "onTimerFinished"), "LONE_WORKER|MAN_DOWN", "onTick, onTimerFinished");
    }

    /**
     * Initializes page content, displayed data, action bar...
     */
    public final void initData() {
        // The detected angle is formatted into the title string.
        String contentTitle = getString(R.string.lw_alarm_triggered_title, detectedAngle);
        countdownText.setText(contentTitle);
        if (getActivity() != null) {
            ((DradaVoActivity) getActivity()).getSupportActionBar().setTitle(R.string.label_anti_panic_alarm);
            CommonUtil.applyActivityColors(getActivity(), ((DradaVoActivity) getActivity()).getSupportActionBar(), R.color.white_warm, R.color.whisper_warm_smartMs);
        }
        // The pair holds the current value first and the maximum second. For example, current 3000
        // and max 10000 give a duration of 7000. If no state is available, the bar keeps its
        // layout defaults.
        Pair<Long, Long> progressState = STWValviRoManager.getInstance().getPreAlarmProgressState();
        if (progressState != null) {
            long currentPlay = progressState.first;
            long maxValue = progressState.second;
            long duration = maxValue - currentPlay;
            STWLoggerHelper.LOGGER.d(Pair.create("DradaVoTriggeredFragment", "initData"), "LONE_WORKER|MAN_DOWN", "progressState : maxValue = " + maxValue + " duration = " + duration + " currentPlay = " +currentPlay);
            progressBar.setDuration(duration);
            progressBar.setMaxValues(maxValue);
            progressBar.setCurrentValue(currentPlay);
        }

        // Runs on each initData call, including after every configuration change.
        STWValviRoManager.getInstance().registerPreAlarmTimerObserver(this);
    }

    /**
     * Finds views and applies the bottom inset to the cancel button.
     */
    public final void bindViews() {
        progressBar = rootView.findViewById(R.id.man_down_progress_bar);
        countdownText = rootView.findViewById(R.id.man_down_countdown_text);
        cancelButton = rootView.findViewById(R.id.man_down_cancel_button);

        Insets navigationBarInsets = UiHelpers.getNavigationBarInsets(requireContext());
        ((RelativeLayout.LayoutParams) cancelButton.getLayoutParams()).bottomMargin = navigationBarInsets.bottom;
        // Setting the same params back makes the view apply the changed margin on the next layout
        // pass.
        cancelButton.setLayoutParams((RelativeLayout.LayoutParams) cancelButton.getLayoutParams());
    }
}

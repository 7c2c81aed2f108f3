/*
 * Reacts to the three settings seek bars of SettingBelvivoDetectionFragment, telling them apart by
 * comparing view ids with the fragment's binding. While a bar moves, each progress change only
 * rewrites the label next to the thumb through setSeekBarValue. The value reaches the view model
 * only when the touch is released. The fragment registers one shared instance on all three bars,
 * so mBinding must already be inflated before any callback runs.
 */
package belvivo

import android.util.Pair
import android.widget.SeekBar
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import java.util.Locale
import com.dormeren.smartms.belvivoDetection.util.SeekBarProgressName as ImmobilityParameter
import time.parseHHMMSS

/**
 * Listener performing the seek bars processing
 */
internal class SensitivitySeekBarListener(private val fragment: SettingBelvivoDetectionFragment): SeekBar.OnSeekBarChangeListener {
    /**
     * This listener method is called to display the new value saved on seek bar progress changed
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // fromUser is not checked, so progress set from code, such as the initial values, also
        // refreshes the labels here.
        when (seekBar?.id) {
            fragment.mBinding.fragmentSettingsSensitivitySeekbar.id -> {
                // Each step is 0.05 of sensitivity: progress 7 gives 7 / 10.0 * 0.5 = 0.35, shown
                // as "0.35" with a dot whatever the device locale.
                val sensitivityValue = String.format(
                    Locale.US,
                    "%.2f",
                    progress.toFloat() / 10.0 * 0.5f
                )
                SettingBelvivoDetectionFragment.setSeekBarValue(
                    progress,
                    fragment.mBinding.fragmentSettingsSensitivitySeekbar,
                    fragment.mBinding.fragmentSettingsSensitivityCurrentValueTextView,
                    sensitivityValue
                )
            }
            fragment.mBinding.fragmentSettingsPeriodToTriggerAlarmSeekbar.id -> {
                SettingBelvivoDetectionFragment.setSeekBarValue(
                    progress,
                    fragment.mBinding.fragmentSettingsPeriodToTriggerAlarmSeekbar,
                    fragment.mBinding.fragmentSettingsPeriodToTriggerAlarmCurrentValueTextView,
                    "${progress.toString()} ${fragment.context?.getString(R.string.seconds)}"
                )
            }
            // The pre-alarm label shows the progress formatted by parseHHMMSS, while the alarm bar
            // above shows plain seconds.
            fragment.mBinding.fragmentSettingsPreAlarmPeriodSeekbar.id -> {
                SettingBelvivoDetectionFragment.setSeekBarValue(
                    progress,
                    fragment.mBinding.fragmentSettingsPreAlarmPeriodSeekbar,
                    fragment.mBinding.fragmentSettingsPreAlarmPeriodCurrentValueTextView,
                    progress.parseHHMMSS(fragment.requireContext())
                )
            }
        }
    }

    /**
     * This listener method is called when the user starts a touch gesture on the seek bar
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // empty function
    }

    /**
     * This listener method is called when the seek bar touch is stopped, saving then the value
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("SettingBelvivoDetectionFragment", "onStopTrackingTouch"), "SETTINGS|BELVIVO_DETECTION",
            "SeekBar progress value = ${seekBar?.progress}"
        )
        // A null seek bar gives a null id that matches no branch, so the progress!! calls below
        // only run on a real bar.
        when (seekBar?.id) {
            fragment.mBinding.fragmentSettingsSensitivitySeekbar.id -> {
                // The raw step count is saved here, not the 0.05-scaled value shown on the label.
                fragment.viewModel.setSetting(
                    ImmobilityParameter.SENSITIVITY,
                    seekBar?.progress!!
                )
            }
            fragment.mBinding.fragmentSettingsPeriodToTriggerAlarmSeekbar.id -> {
                fragment.viewModel.setSetting(
                    ImmobilityParameter.PERIOD_TO_TRIGGER_ALARM,
                    seekBar?.progress!!
                )
            }
            fragment.mBinding.fragmentSettingsPreAlarmPeriodSeekbar.id -> {
                fragment.viewModel.setSetting(
                    ImmobilityParameter.PRE_ALARM_PERIOD,
                    seekBar?.progress!!
                )
            }
        }
    }
}

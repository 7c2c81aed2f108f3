package belvivo

import android.util.Pair
import android.view.View
import android.view.ViewTreeObserver
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import java.util.Locale
import time.parseHHMMSS

/**
 * Declare a global layout listener for getting the initialization
 */
internal class InitViewLayoutListener(private val view: View, private val fragment: SettingBelvivoDetectionFragment) :
    ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Runs after the first layout pass, when the seek bar and text view have real widths;
     * setSeekBarValue needs those widths to place the label.
     */
    override fun onGlobalLayout() {
        // Removes itself first so the views are set up only once, not on every later layout pass.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)

        // initialize sensitivity seek bar to sensitivity value
        val sensitivityValue = fragment.viewModel.sensitivity
        // One seek bar step is 0.05 of sensitivity, so 0.35 maps to about progress 7. The value is
        // first formatted to two decimals, and the quotient is rounded to the nearest step.
        val progressValue = Math.round(String.format(Locale.US, "%.2f", sensitivityValue).toFloat() / 0.05).toInt()
        STWLoggerHelper.LOGGER.d(
            Pair.create("SettingBelvivoDetectionFragment", "initView"), "SETTINGS|BELVIVO_DETECTION",
            "sensitivity value = $sensitivityValue & sensitivityValue = $progressValue"
        )
        // The label shows the stored sensitivity as-is, not the value rebuilt from progress.
        SettingBelvivoDetectionFragment.setSeekBarValue(
            progressValue,
            fragment.mBinding.fragmentSettingsSensitivitySeekbar,
            fragment.mBinding.fragmentSettingsSensitivityCurrentValueTextView,
            sensitivityValue.toString()
        )

        // initialize Time before alarm
        val periodToTriggerAlarm = fragment.viewModel.periodToTriggerAlarm
        STWLoggerHelper.LOGGER.d(
            Pair.create("SettingBelvivoDetectionFragment", "initView"), "SETTINGS|BELVIVO_DETECTION",
            "periodToTriggerAlarm value = $periodToTriggerAlarm"
        )
        // The stored period is used directly as progress, so one step is one second, as the label
        // shows.
        SettingBelvivoDetectionFragment.setSeekBarValue(
            periodToTriggerAlarm.toInt(),
            fragment.mBinding.fragmentSettingsPeriodToTriggerAlarmSeekbar,
            fragment.mBinding.fragmentSettingsPeriodToTriggerAlarmCurrentValueTextView,
            "$periodToTriggerAlarm ${fragment.context?.getString(R.string.seconds)}"
        )

        // initialize Time before pre-alarm
        val periodPreAlarm = fragment.viewModel.periodPreAlarm
        STWLoggerHelper.LOGGER.d(
            Pair.create("SettingBelvivoDetectionFragment", "initView"), "SETTINGS|BELVIVO_DETECTION",
            "periodPreAlarm value = $periodPreAlarm"
        )
        // The pre-alarm label is formatted as a duration by parseHHMMSS instead of plain seconds.
        SettingBelvivoDetectionFragment.setSeekBarValue(
            periodPreAlarm.toInt(),
            fragment.mBinding.fragmentSettingsPreAlarmPeriodSeekbar,
            fragment.mBinding.fragmentSettingsPreAlarmPeriodCurrentValueTextView,
            periodPreAlarm.toInt().parseHHMMSS(fragment.requireContext())
        )
    }
}

/*
 * Shows one of three auto-response settings screens (PTT, call or conference call), picked by the
 * "fragment_key" argument, as three radio options with labels. onCreateView sets the mode flag,
 * fills the texts, checks the radio that matches the stored preference and only then attaches the
 * listeners. The save methods write an index under the same preference keys that onCreateView
 * reads. getTitleResId depends on the mode flags that onCreateView sets.
 */
package app.settings

import android.content.res.Configuration
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dormeren.smartms.R
import app.config7.AppConfig
import app.databinding.RadioOptionsBinding
import logging.LogHelper
import preferences.PreferenceHelper
import app.util.UiHelpers
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class AutoResponseOptionsFragment : BaseSettingsFragment() {
    /**
     * Mode flags set only in onCreateView, so at most one is true for each instance and all stay
     * false for an unknown key.
     */
    var isCallMode = false
    var isConferenceMode = false
    var isPttMode = false
    lateinit var mBinding: RadioOptionsBinding

    /**
     * Fixed identifier that this screen reports to BaseSettingsFragment.
     */
    override fun getFragmentId(): Int {
        return 15
    }

    /**
     * PTT wins over call, and call wins over conference. With no flag set, for example before
     * onCreateView or with an unknown key, the result is 0.
     */
    override fun getTitleResId(): Int {
        if (isPttMode) {
            return R.string.ptt_auto_response_settings_title
        }
        if (isCallMode) {
            return R.string.call_auto_response_settings_title
        }
        return if (isConferenceMode) R.string.conference_settings_title else 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        STWLoggerHelper.LOGGER.i(Pair.create("AutoResponseOptionsFragment", "onCreateView"), "SETTINGS|SETTINGS_USER", "Auto-response Settings Screen is displayed ")
        mBinding = RadioOptionsBinding.inflate(inflater, container, false)
        // Starts from all unchecked, so at most the one stored option ends up checked.
        mBinding.firstRadio.setChecked(false)
        mBinding.thirdRadio.setChecked(false)
        mBinding.secondRadio.setChecked(false)
        // requireArguments throws if the fragment was created without arguments. A key matching
        // none of the three branches leaves the radios unchecked and the labels as inflated.
        val fragmentType = requireArguments().getString("fragment_key")
        if ("ptt_autoresponse_fragment" == fragmentType) {
            isPttMode = true
            mBinding.firstRadio.setText(R.string.ptt_auto_history)
            mBinding.thirdRadio.setText(R.string.ptt_auto_allowINSIL)
            mBinding.secondRadio.setText(R.string.ptt_auto_always)
            mBinding.firstLabel.setText(R.string.ptt_auto_history_description)
            mBinding.thirdLabel.setText(R.string.ptt_auto_allowInsil_description)
            mBinding.secondLabel.setText(R.string.ptt_auto_always_description)
            val pttAutoResponseOption = PreferenceHelper.getPreferences(requireContext()).getInt("ptt_autoresponse_options", AppConfig.cacheLimit)
            LogHelper.logValue("pttAutoResponseOption value :", pttAutoResponseOption, STWLoggerHelper.LOGGER, Pair.create("AutoResponseOptionsFragment", "setPttAutResponseData"), "SETTINGS|SETTINGS_USER")
            // Stored values map 0 to firstRadio, 1 to thirdRadio and 2 to secondRadio, so the
            // middle value sits on the third radio. A value outside 0..2, including the AppConfig
            // default, checks nothing.
            when (pttAutoResponseOption) {
                0 -> mBinding.firstRadio.setChecked(true)
                1 -> mBinding.thirdRadio.setChecked(true)
                2 -> mBinding.secondRadio.setChecked(true)
            }
        } else if ("call_autoresponse_fragment" == fragmentType) {
            isCallMode = true
            // Call and conference screens share the same labels and differ only in their
            // preference key and default.
            setAutoResponseLabels()
            val callAutoResponseOption = PreferenceHelper.getPreferences(requireContext()).getInt("call_autoresponse_options", AppConfig.maxRetries)
            LogHelper.logValue("callAutResponseData value :", callAutoResponseOption, STWLoggerHelper.LOGGER, Pair.create("AutoResponseOptionsFragment", "setCallAutResponseData"), "SETTINGS|SETTINGS_USER")
            when (callAutoResponseOption) {
                0 -> mBinding.firstRadio.setChecked(true)
                1 -> mBinding.thirdRadio.setChecked(true)
                2 -> mBinding.secondRadio.setChecked(true)
            }
        } else if ("conference_call_autoresponse_fragment" == fragmentType) {
            isConferenceMode = true
            setAutoResponseLabels()
            val callAutoResponseOption2 = PreferenceHelper.getPreferences(requireContext()).getInt("conference_call_autoresponse_options", AppConfig.historySize)
            LogHelper.logValue("conferenceCallAutoResponseOption value :", callAutoResponseOption2, STWLoggerHelper.LOGGER, Pair.create("AutoResponseOptionsFragment", "setConferenceCallAutResponseData"), "SETTINGS|SETTINGS_USER")
            when (callAutoResponseOption2) {
                0 -> mBinding.firstRadio.setChecked(true)
                1 -> mBinding.thirdRadio.setChecked(true)
                2 -> mBinding.secondRadio.setChecked(true)
            }
        }
        // Listeners are attached after the stored option is checked, because setChecked would
        // otherwise fire them while the screen is being filled in. Indices 0, 1 and 2 follow the
        // same radio mapping as the when blocks above.
        mBinding.firstRadio.setOnCheckedChangeListener(ExclusiveSwitchListener(this, 0))
        mBinding.thirdRadio.setOnCheckedChangeListener(ExclusiveSwitchListener(this, 1))
        mBinding.secondRadio.setOnCheckedChangeListener(ExclusiveSwitchListener(this, 2))
        UiHelpers.applySystemBarPadding(mBinding.root)
        return mBinding.root
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Padding is applied again because the system bar sizes can change with the new
        // configuration.
        UiHelpers.applySystemBarPadding(mBinding.root)
    }

    /**
     * Generic (non-PTT) texts used by both the call and conference modes.
     */
    private fun setAutoResponseLabels() {
        mBinding.firstRadio.setText(R.string.auto_history)
        mBinding.thirdRadio.setText(R.string.auto_allowINSIL)
        mBinding.secondRadio.setText(R.string.auto_always)
        mBinding.firstLabel.setText(R.string.auto_history_description)
        mBinding.thirdLabel.setText(R.string.auto_allowInsil_description)
        mBinding.secondLabel.setText(R.string.auto_always_description)
    }

    /**
     * Stores the index under the key that the PTT branch of onCreateView reads back, so 1 is shown
     * again as thirdRadio.
     */
    fun savePttAutoResponse(mChecked: Int) {
        LogHelper.logValue(" mChecked value : ", mChecked, STWLoggerHelper.LOGGER, Pair.create("AutoResponseOptionsFragment", "checkPTTButton"), "SETTINGS|SETTINGS_USER")
        PreferenceHelper.getPreferences(requireContext()).putInt("ptt_autoresponse_options", mChecked)
    }

    fun saveCallAutoResponse(mChecked: Int) {
        LogHelper.logValue(" mChecked value : ", mChecked, STWLoggerHelper.LOGGER, Pair.create("AutoResponseOptionsFragment", "checkCALLButton"), "SETTINGS|SETTINGS_USER")
        PreferenceHelper.getPreferences(requireContext()).putInt("call_autoresponse_options", mChecked)
    }

    /**
     * Uses the key read by the conference branch of onCreateView, which is separate from the plain
     * call key.
     */
    fun saveConferenceCallAutoResponse(mChecked: Int) {
        LogHelper.logValue(" mChecked value : ", mChecked, STWLoggerHelper.LOGGER, Pair.create("AutoResponseOptionsFragment", "checkConferenceCallButton"), "SETTINGS|SETTINGS_USER")
        PreferenceHelper.getPreferences(requireContext()).putInt("conference_call_autoresponse_options", mChecked)
    }
}

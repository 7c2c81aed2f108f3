package belvivo

import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.databinding.BaseSeekBarSettingsBinding
import java.util.Locale
import app.ixnotro.BelvivoSettings
import parameters.ImmobilityParameter
import com.dormeren.smartms.ui.view.ToggleStateListener
import app.settings.BaseSettingsFragment
import app.util.UiHelpers

/**
 * A basic settings fragment containing settings related to Belvivo Detection.
 */
internal class SettingBelvivoDetectionFragment  : BaseSettingsFragment() {

    val viewModel: BelvivoSettings by viewModels()
    /**
     * Built when the fragment is constructed; it reads mBinding only from callbacks, which arrive
     * after onCreateView has set the binding.
     */
    private val seekBarListener = SensitivitySeekBarListener(this)
    lateinit var mBinding: BaseSeekBarSettingsBinding

    override fun getFragmentId(): Int = 23

    override fun getTitleResId(): Int = R.string.belvivo_detection_title

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        STWLoggerHelper.LOGGER.d(
            Pair.create("SettingBelvivoDetectionFragment", "onCreateView"),
            "SETTINGS|BELVIVO_DETECTION",
            "Belvivo Detection Settings fragment "
        )
        // Inflate the layout for this fragment
        mBinding = BaseSeekBarSettingsBinding.inflate(inflater, container, false)
        // initialize according to context view
        initView(mBinding.root)
        // get switch action
        mBinding.switchView.setOnCheckedChangeListener(ToggleStateListener { isChecked, response ->
            viewModel.setSetting(ImmobilityParameter.FEATURE_ENABLED, isChecked)
            // Hides the settings block while the feature is off, matching the initial state set in
            // initView.
            mBinding.container.visibility = if (isChecked) View.VISIBLE else View.GONE
            // A local setting: the change is kept at once (SwSwitch waits for this answer).
            response.onConfirmed(true)
        })
        mBinding.fragmentSettingsSensitivitySeekbar.setOnSeekBarChangeListener(seekBarListener)
        mBinding.fragmentSettingsPeriodToTriggerAlarmSeekbar.setOnSeekBarChangeListener(seekBarListener)
        mBinding.fragmentSettingsPreAlarmPeriodSeekbar.setOnSeekBarChangeListener(seekBarListener)

        // we apply window system padding insets
        UiHelpers.applySystemBarPadding(mBinding.root)

        return mBinding.root
    }

    /**
     * This method is called on Fragment configuration changes
     * @param newConfig configuration info
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // we apply window system padding insets
        UiHelpers.applySystemBarPadding(mBinding.root)
    }

    /***
     * initialize binding with preferences saved values
     * @param view
     */
    private fun initView(view: View?) {
        // The seek bar values are filled in later by the layout listener, once views have widths;
        // only the switch state is set now.
        view?.viewTreeObserver?.addOnGlobalLayoutListener(
            InitViewLayoutListener(
                view,
                this
            )
        )
        // we get preferences saved values
        val isChecked = viewModel.getSetting(
            ImmobilityParameter.FEATURE_ENABLED,
            false
        )
        // show view's informations only when switch view is enabled
        mBinding.switchView.isChecked = isChecked
        mBinding.container.visibility = if (isChecked) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Declare a companion object type editor in order to be used from outside the class
         * This function is called to set the new value of seek bars on seek bar listener function
         */
        fun setSeekBarValue(
            progress: Int,
            seekbar: SeekBar,
            textView: TextView,
            s: String
        ) {
            seekbar.progress = progress
            // This is the usable track length, without the thumb offset at both ends.
            val width = seekbar.width - seekbar.thumbOffset * 2
            // This is the thumb position along the bar. For example, width 500, thumbOffset 20,
            // max 100 and progress 50 give usable 460 and position 250.
            val thumSize = progress.toFloat() / seekbar.max.toFloat() * width + seekbar.thumbOffset
            // Shifts left by half the label width to center it on the thumb. A 40 px label gives
            // 230.
            val thumCenterPoint = thumSize - textView.width / 2
            val layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
            val restToEnd = width - thumCenterPoint
            // In right-to-left locales the position is mirrored from the end of the track.
            textView.x = if (layoutDirection == View.LAYOUT_DIRECTION_LTR) thumCenterPoint else restToEnd
            textView.text = s
        }
    }
}

/*
 * Drives the auto-response settings screen: five switches store on/off preferences, and three
 * buttons open sub-screens, each button showing a label and description for a stored option.
 * onCreateView inflates SwitchSettingsBinding2 and keeps it in binding, which
 * AutoResponseSwitchListener also reads to show or hide rows. onViewCreated wires each switch to
 * an AutoResponseSwitchListener and each button to an AutoResponseClickListener, picking behaviour
 * by a mode number, and starts collecting the DashboardViewModel UI state. onResume re-reads three
 * integer preferences and rewrites the button texts, so values changed while the fragment was
 * paused are shown when it returns.
 */
package app.settings

import com.dormeren.smartms.R

import android.content.res.Configuration
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.config7.AppConfig
import app.databinding.SwitchSettingsBinding2
import kotlinx.coroutines.flow.asStateFlow
import logging.LogHelper
import app.ixnotro.DashboardViewModel
import preferences.PreferenceHelper as AppPreferences
import app.ixnotro.SettingAutoAnswerUIState
import lifecycle.collectLifecycleFlow
import app.util.UiHelpers
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.flow.StateFlow

class AutoResponseFragment : BaseSettingsFragment() {
    @JvmField var binding: SwitchSettingsBinding2? = null
    /**
     * Created lazily by the viewModels() delegate and scoped to this fragment, so it outlives
     * views recreated by configuration changes.
     */
    private val viewModel: DashboardViewModel by viewModels()

    override fun getFragmentId() = 22
    override fun getTitleResId() = R.string.auto_response
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        STWLoggerHelper.LOGGER.i(
            Pair.create("SettingAutoAnswerKt", "onCreateView"), "SETTINGS|SETTINGS_USER",
            "Auto-response Settings Screen is displayed "
        )
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        val bind = SwitchSettingsBinding2.inflate(inflater, container, false)
        this.binding = bind
        return bind?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the binding releases the reference to the inflated views. After this, the null
        // checks here and in AutoResponseSwitchListener skip all view work.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // A local copy is taken once, so the many null checks below all test the same value.
        val binding = this.binding
        // The stored option picks the label of thirdButton and the text of valueText: 0 selects
        // the immediately strings, 1 the after-a-delay strings, 2 the manual strings. When the key
        // is unset, the default AppConfig.cacheLimit is used. A value outside 0 to 2 matches no
        // branch and leaves both texts as they were.
        val pttAutoResponseOption = AppPreferences.getInstance(requireContext())
            .getInt("ptt_autoresponse_options", AppConfig.cacheLimit)
        val logger = STWLoggerHelper.LOGGER
        // Each of the three option reads is logged before its branch, so the value that chose the
        // texts is recorded.
        LogHelper.logValue(
            "pttAutoResponseOption value :", pttAutoResponseOption, logger,
            Pair.create("SettingAutoAnswerKt", "initData"), "SETTINGS|SETTINGS_USER"
        )
        when (pttAutoResponseOption) {
            0 -> {
                if (binding != null) {
                    val view = binding.thirdButton
                    if (view != null) view.setText(R.string.auto_answer_ptt_immediately)
                }
                if (binding != null) {
                    val view2 = binding.valueText
                    if (view2 != null) view2.setText(
                        requireContext().resources?.getString(
                            R.string.auto_answer_ptt_immediately_description
                        )
                    )
                }
            }

            1 -> {
                if (binding != null) {
                    val view3 = binding.thirdButton
                    if (view3 != null) view3.setText(R.string.auto_answer_ptt_after_a_delay)
                }
                if (binding != null) {
                    val view4 = binding.valueText
                    if (view4 != null) view4.setText(
                        requireContext().resources?.getString(
                            R.string.auto_answer_ptt_after_a_delay_description
                        )
                    )
                }
            }

            2 -> {
                if (binding != null) {
                    val view5 = binding.thirdButton
                    if (view5 != null) view5.setText(R.string.auto_answer_ptt_manual)
                }
                if (binding != null) {
                    val view6 = binding.valueText
                    if (view6 != null) view6.setText(
                        requireContext().resources?.getString(
                            R.string.auto_answer_ptt_manual_description
                        )
                    )
                }
            }
        }
        // The call option sets firstButton and summaryText with the same 0, 1, 2 mapping. Its
        // default when unset is AppConfig.maxRetries, and other values change nothing.
        val callAutoResponseOptions = AppPreferences.getInstance(requireContext())
            .getInt("call_autoresponse_options", AppConfig.maxRetries)
        LogHelper.logValue(
            "freeCallAutoResponseOption value :", callAutoResponseOptions, logger,
            Pair.create("SettingAutoAnswerKt", "initData"), "SETTINGS|SETTINGS_USER"
        )
        when (callAutoResponseOptions) {
            0 -> {
                if (binding != null) {
                    val view7 = binding.firstButton
                    // The call and conference options use the shared immediately, after_a_delay
                    // and manual labels, unlike the ptt option, which has its own strings.
                    if (view7 != null) view7.setText(R.string.immediately)
                }
                if (binding != null) {
                    val view8 = binding.summaryText
                    if (view8 != null) view8.setText(
                        requireContext().resources?.getString(
                            R.string.auto_answer_call_immediately_description
                        )
                    )
                }
            }

            1 -> {
                if (binding != null) {
                    val view9 = binding.firstButton
                    if (view9 != null) view9.setText(R.string.after_a_delay)
                }
                if (binding != null) {
                    val view10 = binding.summaryText
                    if (view10 != null) view10.setText(
                        requireContext().resources?.getString(
                            R.string.auto_answer_call_after_a_delay_description
                        )
                    )
                }
            }

            2 -> {
                if (binding != null) {
                    val view11 = binding.firstButton
                    if (view11 != null) view11.setText(R.string.manual)
                }
                if (binding != null) {
                    val view12 = binding.summaryText
                    if (view12 != null) view12.setText(
                        requireContext().resources?.getString(
                            R.string.auto_answer_call_manaul_description
                        )
                    )
                }
            }
        }
        // The conference option drives secondButton and titleText. It reuses the call description
        // strings, so the conference and call rows show the same description for the same option
        // number. Its default when unset is AppConfig.historySize.
        val conferenceCallAutoResponseOptions = AppPreferences.getInstance(requireContext())
            .getInt("conference_call_autoresponse_options", AppConfig.historySize)
        LogHelper.logValue(
            "conferenceCallAutoAnswerOption value :", conferenceCallAutoResponseOptions, logger,
            Pair.create("SettingAutoAnswerKt", "initData"), "SETTINGS|SETTINGS_USER"
        )
        when (conferenceCallAutoResponseOptions) {
            0 -> {
                if (binding != null) {
                    val view13 = binding.secondButton
                    if (view13 != null) view13.setText(R.string.immediately)
                }
                if (binding != null) {
                    val view14 = binding.titleText
                    if (view14 != null) view14.setText(
                        requireContext().resources?.getString(
                            R.string.auto_answer_call_immediately_description
                        )
                    )
                }
            }

            1 -> {
                if (binding != null) {
                    val view15 = binding.secondButton
                    if (view15 != null) view15.setText(R.string.after_a_delay)
                }
                if (binding != null) {
                    val view16 = binding.titleText
                    if (view16 != null) view16.setText(
                        requireContext().resources?.getString(
                            R.string.auto_answer_call_after_a_delay_description
                        )
                    )
                }
            }

            2 -> {
                if (binding != null) {
                    val view17 = binding.secondButton
                    if (view17 != null) view17.setText(R.string.manual)
                }
                if (binding != null) {
                    val view18 = binding.titleText
                    if (view18 != null) view18.setText(
                        requireContext().resources?.getString(
                            R.string.auto_answer_call_manaul_description
                        )
                    )
                }
            }
        }
    }

    /**
     * When the activity handles the change itself, the view is kept, so only the system bar
     * padding is applied again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val binding = this.binding
        if (binding != null) {
            val root = binding.root
            if (root != null) UiHelpers.applySystemBarPadding(root)
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        val binding = this.binding
        if (binding != null) {
            // Switch-to-mode mapping for AutoResponseSwitchListener is firstSwitch 0, thirdSwitch
            // 1, fifthSwitch 2, fourthSwitch 3, secondSwitch 4. Modes 2, 3 and 4 also show or hide
            // a row.
            val switchBtn = binding.firstSwitch
            if (switchBtn != null) switchBtn.setOnCheckedChangeListener(
                AutoResponseSwitchListener(
                    this, 0
                )
            )
        }
        if (binding != null) {
            val thirdSwitch = binding.thirdSwitch
            if (thirdSwitch != null) thirdSwitch.setOnCheckedChangeListener(
                AutoResponseSwitchListener(
                    this, 1
                )
            )
        }
        if (binding != null) {
            val fifthSwitch = binding.fifthSwitch
            if (fifthSwitch != null) fifthSwitch.setOnCheckedChangeListener(
                AutoResponseSwitchListener(
                    this, 2
                )
            )
        }
        // Button-to-mode mapping for AutoResponseClickListener is thirdButton 0, firstButton 1,
        // secondButton 2. This matches the option whose label each button shows in onResume.
        if (binding != null) {
            val thirdButton = binding.thirdButton
            if (thirdButton != null) thirdButton.setOnClickListener(
                AutoResponseClickListener(
                    this, 0
                )
            )
        }
        if (binding != null) {
            val fourthSwitch = binding.fourthSwitch
            if (fourthSwitch != null) fourthSwitch.setOnCheckedChangeListener(
                AutoResponseSwitchListener(
                    this, 3
                )
            )
        }
        if (binding != null) {
            val firstButton = binding.firstButton
            if (firstButton != null) firstButton.setOnClickListener(
                AutoResponseClickListener(
                    this, 1
                )
            )
        }
        if (binding != null) {
            val secondSwitch = binding.secondSwitch
            if (secondSwitch != null) secondSwitch.setOnCheckedChangeListener(
                AutoResponseSwitchListener(
                    this, 4
                )
            )
        }
        if (binding != null) {
            val secondButton = binding.secondButton
            if (secondButton != null) secondButton.setOnClickListener(
                AutoResponseClickListener(
                    this, 2
                )
            )
        }
        // The UI state is collected through collectLifecycleFlow with AutoAnswerVisibilityLambda
        // as the collector. The cast gives it the suspend function type that call takes.
        val viewModel = this.viewModel
        collectLifecycleFlow(
            viewModel.uiState.asStateFlow(),
            AutoAnswerVisibilityLambda(this, null) as suspend (SettingAutoAnswerUIState) -> Unit
        )
        // Padding is applied here for the first layout and again in onConfigurationChanged.
        if (binding != null) {
            val root = binding.root
            if (root != null) UiHelpers.applySystemBarPadding(root)
        }
    }
}

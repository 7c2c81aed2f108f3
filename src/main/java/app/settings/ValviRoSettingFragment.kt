/*
 * Shows the lone worker settings: a secondary switch for the feature, and a phone locked row made
 * of the primary switch, its title, a description and an action button. After onCreateView sets
 * the binding, onViewCreated starts collecting the view model's state. Each value goes through
 * RefreshVisibilityCoroutine, which calls back into updateToggleListener and
 * updatePhoneLockedVisibility. onViewCreated also registers one ValviRoCallback, which onDestroy
 * unregisters, and wires the switches and the button to start callbacks that report back into this
 * fragment. onResume refreshes the calibration text and lets the snooze controller show its popup.
 */
package app.settings

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import com.dormeren.smartms.R
import app.config7.AppConfig
import app.databinding.SwitchSettingsBinding
import lifecycle.collectLifecycleFlow as collectFlow
import app.ixnotro.SettingValviRoViewModel
import preferences.PreferenceHelper
import app.util.UiHelpers
import alarm.audio.ValviRoHelper
import alarm.audio.ValviRoSnoozeController
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import kotlinx.coroutines.flow.asStateFlow

class ValviRoSettingFragment : BaseSettingsFragment() {

    var alertDialog: AlertDialog? = null
    /**
     * Assigned in onCreateView. It is public because RefreshVisibilityCoroutine and the start
     * callbacks write to it, so none of them may run before the view exists.
     */
    lateinit var binding: SwitchSettingsBinding
    /**
     * Null until onViewCreated registers it. The null check there stops a recreated view from
     * registering a second callback with the manager.
     */
    private var dradaVoCallback: ValviRoCallback? = null
    val viewModel by viewModels<SettingValviRoViewModel>()
    override fun getTitleResId(): Int = R.string.lone_worker_title

    override fun getFragmentId(): Int = 24

    fun observeVisibility() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("SettingValviRoFragment", "refreshValviRoVisibility"),
            "SETTINGS|SETTINGS_APPLICATION",
            "Lone Worker visibility change"
        )
        // A StateFlow hands each new collector its current value, so the screen is refreshed at
        // once and again on every state change.
        collectFlow(viewModel.state.asStateFlow()) {
            RefreshVisibilityCoroutine(it, this).invokeSuspend()
        }
    }

    fun updateCalibrationText() {
        if (!STWValviRoManager.getInstance().isDeviceCalibrated) {
            binding.descriptionText.text = context?.getString(R.string.title_calibrate_device)
        } else {
            binding.descriptionText.text = context?.getString(R.string.title_valviro_advanced_setting)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        UiHelpers.applySystemBarPadding(binding.root)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SwitchSettingsBinding.inflate(inflater, container, false)
        UiHelpers.applySystemBarPadding(binding.root)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skipped when the view was never created, since the callback is only registered in
        // onViewCreated.
        dradaVoCallback?.let {
            STWValviRoManager.getInstance().unregisterDradaVoEvent(it)
        }
        ValviRoHelper.dismissDradaVoDialog()
    }


    override fun onResume() {
        super.onResume()
        updateCalibrationText()
        // Without a context the snooze popup is not offered, but the calibration text above has
        // still been updated.
        val context = context ?: return
        ValviRoSnoozeController.getInstance().handleSnoozePopup(
            ValviRoSnoozeCallback(
                context
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeVisibility()
        // Installs the secondary listener from the current state; RefreshVisibilityCoroutine
        // reinstalls it for each collected state.
        updateToggleListener()
        if (dradaVoCallback == null) {
            dradaVoCallback = ValviRoCallback(this).also {
                STWValviRoManager.getInstance().registerToDradaVoEvent(it)
            }
        }

        // The primary switch gets action 0 and the secondary switch gets action 1 of the same
        // listener type.
        binding.primarySwitch.setOnCheckedChangeListener(
            ValviRoToggleListener(
                this,
                0
            )
        )

        binding.actionButton.setOnClickListener {
            // Passes true to start, and the outcome is reported to ValviRoStartErrorCallback.
            STWValviRoManager.getInstance().startValviRo(
                requireContext(),
                true,
                ValviRoStartErrorCallback(this, requireContext())
            )
        }
    }

    fun updateToggleListener() {
        // No listener while access is blocked and lone worker is already running
        binding.secondarySwitch.setOnCheckedChangeListener(
            if (viewModel.state.value.isAccessBlockedToValviRo && viewModel.isEnabled()) {
                null
            } else {
                ValviRoToggleListener(
                    this,
                    1
                )
            }
        )
    }

    fun updatePhoneLockedVisibility(visibility: Boolean) {
        // requireContext throws when the fragment is detached, so this must only run while it is
        // attached.
        val context = requireContext()
        // Falls back to AppConfig.enableEmoji when the user never set the phone locked
        // preference.
        val currentValviRoPhoneLocked = PreferenceHelper.getPreferences(
            context
        ).getBoolean("setting_lone_worker_phone_locked", AppConfig.enableEmoji)
        val isAccessBlockedToValviRo = viewModel.state.value.isAccessBlockedToValviRo
        STWLoggerHelper.LOGGER.d(
            Pair.create("SettingValviRoFragment", "valviRoPhoneLockedVisibility"),
            "SETTINGS|SETTINGS_USER",
            "currentValviRoPhoneLocked = $currentValviRoPhoneLocked" +
                    " && visibility= $visibility" +
                    " && isAccessBlockedToValviRo = $isAccessBlockedToValviRo"
        )

        // There are three outcomes. Visible and not blocked shows the full row, enabled, with
        // black title text. Blocked hides the switch and the title. Otherwise the switch stays
        // visible but is disabled and the title is greyed. In both non-visible cases the button
        // and description are hidden and the button is disabled.
        if (visibility && !isAccessBlockedToValviRo) {
            binding.titleText.visibility = View.VISIBLE
            binding.titleText.setTextColor(Color.parseColor("#FF000000"))
            binding.primarySwitch.isChecked = currentValviRoPhoneLocked
            binding.primarySwitch.isEnabled = true
            binding.primarySwitch.visibility = View.VISIBLE
            binding.actionButton.isEnabled = true
            binding.descriptionText.visibility = View.VISIBLE
            binding.actionButton.visibility = View.VISIBLE
        } else {
            if (isAccessBlockedToValviRo) {
                binding.primarySwitch.visibility = View.GONE
                binding.titleText.visibility = View.GONE
            } else {
                binding.titleText.setTextColor(Color.parseColor("#AAA8AA"))
                binding.primarySwitch.isChecked = currentValviRoPhoneLocked
                binding.primarySwitch.isEnabled = false
                binding.primarySwitch.visibility = View.VISIBLE
            }
            binding.actionButton.visibility = View.GONE
            binding.descriptionText.visibility = View.GONE
            binding.actionButton.isEnabled = false
        }
    }
}

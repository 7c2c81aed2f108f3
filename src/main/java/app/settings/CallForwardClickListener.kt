/*
 * Handles taps on the call-forwarding settings screen, with one listener instance per button
 * chosen by the reasonOrAction index. Reason taps open the fragment's option dialog for one
 * forwarding reason. Reset replaces the fragment's working list with the view model's default
 * profiles and redraws. Save converts that list and sends it through the view model on an IO
 * coroutine, then leaves the screen, or shows a toast when there is no network.
 */
package app.settings

import android.util.Pair
import android.view.View
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.R
import app.callforwarding.CallForwardSettingUtil
import app.network.NetworkSettingsHelper
import preferences.PreferenceHelper
import com.dormeren.smartms.lib.core.api.account.settings.STWCallForwardingSettingsProfile
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CallForwardClickListener(private val fragment: CallForwardSettingFragment, private val reasonOrAction: Int) : View.OnClickListener {
    // 0..3 pick a forwarding reason, 4 resets to defaults, anything else saves the settings
    override fun onClick(v: View?) {
        when (reasonOrAction) {
            0 -> {
                val dialog = fragment.selectOptionDialog
                // Opens the dialog only when none exists or the last one is hidden, so repeated
                // taps do not stack dialogs.
                if (dialog === null || dialog.isShowing.not()) {
                    fragment.showSelectForwardOptionDialog(STWCallForwardingSettingsProfile.REASON.UNANSWERED.value)
                }
            }
            1 -> {
                val dialog2 = fragment.selectOptionDialog
                if (dialog2 === null || dialog2.isShowing.not()) {
                    fragment.showSelectForwardOptionDialog(STWCallForwardingSettingsProfile.REASON.UNREACHABLE.value)
                }
            }
            2 -> {
                val dialog3 = fragment.selectOptionDialog
                if (dialog3 === null || dialog3.isShowing.not()) {
                    fragment.showSelectForwardOptionDialog(STWCallForwardingSettingsProfile.REASON.BUSY.value)
                }
            }
            3 -> {
                val dialog4 = fragment.selectOptionDialog
                if (dialog4 === null || dialog4.isShowing.not()) {
                    fragment.showSelectForwardOptionDialog(STWCallForwardingSettingsProfile.REASON.UNCONDITIONAL.value)
                }
            }
            4 -> {
                val companion = STWLoggerHelper.LOGGER
                companion.d(Pair.create("SettingCallForwardFragmentKt", "resetDefaultSettings"), "CONTACT", "reset Default Settings")
                // Wraps the defaults in a new list, so later edits to callForwardSettingList do
                // not change the list held by the default state flow.
                fragment.callForwardSettingList = ArrayList(fragment.viewModel.defaultForwardingProfiles.stateFlow.value)
                // Redraws the views from the replaced list.
                fragment.initView()
                // Passes the stored "don't show again" flag, false when unset, to the fragment's
                // back-press callback handling.
                fragment.updateOnBackPressCallbackEnable(PreferenceHelper.getPreferences(fragment.requireContext()).getBoolean("call_forward_save_settings_dont_show_again", false))
            }
            else -> {
                val context = fragment.context
                // With the fragment detached there is no context, and the tap does nothing.
                if (context !== null) {
                    if (NetworkSettingsHelper.isConnected(context)) {
                        val viewModel = fragment.viewModel
                        // The list is converted on the calling thread before launch, so the
                        // coroutine works on a fixed snapshot of the settings.
                        val profileToSet = CallForwardSettingUtil.toStwSettingsList(fragment.callForwardSettingList).toList()
                        viewModel.viewModelScope.launch(Dispatchers.IO) {
                            viewModel.updateCallForwardingSettings(context, profileToSet)
                        }
                        val activity = fragment.activity
                        if (activity !== null) {
                            val onBackPressedDispatcher = activity.onBackPressedDispatcher
                            if (onBackPressedDispatcher !== null) {
                                // Navigates back right away without waiting for the IO update
                                // launched above to finish.
                                onBackPressedDispatcher.onBackPressed()
                            }
                        }
                    } else {
                        STWLoggerHelper.LOGGER.d(Pair.create("SettingCallForwardFragmentKt", "saveSettings"), "SETTINGS|SETTINGS_USER", " No Network available ")
                        // Duration 1 is Toast.LENGTH_LONG.
                        Toast.makeText(fragment.activity, R.string.NetworkNotAvailable, 1).show()
                    }
                }
            }
        }
    }
}

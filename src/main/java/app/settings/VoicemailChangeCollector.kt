/*
 * Suspend callback that runs on each voicemail-allowed value it receives. It logs the value,
 * re-applies the fragment's profile for every call forwarding reason whose switch is on, and
 * refreshes the views. It then pushes the resulting settings list to the view model on the IO
 * dispatcher.
 */
package app.settings

import android.util.Pair
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api.account.settings.STWCallForwardingSettingsProfile
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.SwSwitch
import app.callforwarding.CallForwardSettingUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VoicemailChangeCollector(private val fragment: CallForwardFragment) :
    suspend (Boolean) -> Unit {

    override suspend fun invoke(voicemailAllowed: Boolean) {
        val isVoiceMailAllowed = voicemailAllowed
        STWLoggerHelper.LOGGER.i(
            Pair.create("SettingCallForwardFragmentKt", "initData"),
            "CONTACT", "isVoicemailAllowed: $isVoiceMailAllowed"
        )
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "SettingCallForwardFragmentKt",
                "updateCallForwardedSettingsVoicemailChange"
            ), "SETTINGS", "isVoiceMailAllowed = $isVoiceMailAllowed"
        )
        // Switches are checked in a fixed order: unconditional, busy, unanswered, unreachable. For
        // example, with contacts and recipients on, UNCONDITIONAL and then UNANSWERED are
        // refreshed and the other two are skipped.
        with(fragment.binding) {
            if ((contacts as SwSwitch).isChecked)
                fragment.refreshProfileFromSelection(
                    STWCallForwardingSettingsProfile.REASON.UNCONDITIONAL.value
                )
            if ((conversation as SwSwitch).isChecked) fragment.refreshProfileFromSelection(
                STWCallForwardingSettingsProfile.REASON.BUSY.value
            )
            if ((recipients as SwSwitch).isChecked) fragment.refreshProfileFromSelection(
                STWCallForwardingSettingsProfile.REASON.UNANSWERED.value
            )
            if ((thumbnailBytes as SwSwitch).isChecked) fragment.refreshProfileFromSelection(
                STWCallForwardingSettingsProfile.REASON.UNREACHABLE.value
            )
        }
        // Runs after all the refreshes, so the views show the updated profiles.
        fragment.refreshViews()
        // Synchronise voicemail status
        fragment.context?.let { context ->
            val viewModelInstance = fragment.viewModel
            // The list is converted and copied on the calling thread before launching, so the IO
            // coroutine sends a snapshot taken after the refreshes above.
            val callForwardingSettingsList =
                CallForwardSettingUtil.toStwSettingsList(fragment.callForwardSettingList).toList()
            // viewModelScope ties the update to the view model, so it can finish after the
            // fragment is gone but is cancelled when the view model is cleared. Without a context
            // nothing is sent.
            viewModelInstance.viewModelScope.launch(Dispatchers.IO) {
                viewModelInstance.updateCallForwardingSettings(
                    context,
                    callForwardingSettingsList
                )
            }
        }
        return Unit
    }
}

/*
 * Packs several unrelated two-argument callbacks into one function object. The integer kind picks
 * the behaviour, and the captured first and second values are cast to whatever that branch needs.
 * Kind 0 refills a process form from JSON, kind 1 saves two radio-group choices from a dialog as
 * preferences, and kind 2 forwards to ExternalDbSubmitter. A value of the wrong type only shows up
 * as a ClassCastException when the lambda is invoked.
 */
package app.business.process

import android.util.Pair
import android.view.View
import android.widget.RadioGroup
import app.databinding.RadioGroupBinding
import app.dialog.DialogBuilder
import preferences.PreferenceHelper
import app.settings.SettingVoiceFragment
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ExternalDbSubmitter
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack
import org.json.JSONObject

/**
 * Two-argument callback; [kind] selects which action runs with the captured [first] and [second] values.
 */
class SwitchLambda(val kind: Int, val first: Any?, val second: Any?) : (Any?, Any?) -> Any? {

    /**
     * The result is Unit for kinds 0 and 1 and whatever forwardSubmittedValue returns for kind 2.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        0 -> {
            // Only p2 is read here, and a null JSON skips the refill but still runs the callback.
            val json = p2 as JSONObject?
            if (json != null) {
                // second must be an STWProcessStack; LoadPreviousProcessDataCoroutine passes its
                // ProcessStackImpl here.
                val processStack: STWProcessStack = second as STWProcessStack
                processStack.processForm.resetData()
                processStack.processForm.fillData(json)
            }
            (first as (() -> Unit)?)?.invoke()
            Unit
        }
        1 -> {
            val customDialog = first as DialogBuilder
            val fragment = second as SettingVoiceFragment
            val binding: RadioGroupBinding = customDialog.dialogHelper
            val forMeGroup: RadioGroup = binding.firstGroup
            // This stores the checked button's position among the group's children, not its id.
            // With nothing checked, checkedRadioButtonId is -1, findViewById returns null and
            // indexOfChild gives -1, which is then saved.
            val floorControlForMe = forMeGroup.indexOfChild(forMeGroup.findViewById<View>(forMeGroup.checkedRadioButtonId))
            val forOthersGroup: RadioGroup = binding.secondGroup
            val floorControlForOthers =
                forOthersGroup.indexOfChild(forOthersGroup.findViewById<View>(forOthersGroup.checkedRadioButtonId))
            STWLoggerHelper.LOGGER.d(
                Pair.create("SettingVoiceFragmentKt", "showDialogOfPlaySoundWhenOption"),
                "SETTING",
                "setPositiveButtonListener : floorControlForMe =  $floorControlForMe & floorControlForOthers = $floorControlForOthers"
            )
            // Fails with UninitializedPropertyAccessException while the fragment has no view model yet
            fragment.viewModel
            // Both indices are written through PreferenceHelper with the application context, not
            // the fragment's.
            PreferenceHelper.getInstance(MainApplication.context)
                .putInt("setting_walkie_talkie_floor_control_play_sound_for_me_when_option", floorControlForMe)
            PreferenceHelper.getInstance(MainApplication.context)
                .putInt("setting_walkie_talkie_floor_control_play_sound_for_others_when_option", floorControlForOthers)
            Unit
        }
        // Kind 2 forwards to ExternalDbSubmitter.forwardSubmittedValue, with the captured string
        // first and the two call arguments after it.
        2 -> ExternalDbSubmitter.forwardSubmittedValue(
            first as (String, String, String) -> Unit,
            second as String,
            p1 as String,
            p2 as String
        )
        // The message-preview kind that called messaging.view.applyMessageContent (declared
        // nowhere) had no creator; creators use kinds 0 and 2 only.
        else -> throw IllegalArgumentException("SwitchLambda kind $kind")
    }
}

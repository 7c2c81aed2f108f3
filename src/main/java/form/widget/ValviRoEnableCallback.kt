package form.widget

import app.channel.ValviRoSettings2
import app.settings.ValviRoSettingFragment

/**
 * The Lone Worker enable answer of the settings screen (kind 14 of the R8-merged
 * [LambdaDispatcher], body unchanged): receives whether the user switched Lone Worker on.
 */
class ValviRoEnableCallback(@JvmField val fragment: ValviRoSettingFragment) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        val isChecked = p1 as Boolean
        val instance = fragment
        ValviRoSettings2.setEnabled(isChecked)
        // The preference is saved for both states, but the views are re-enabled and the
        // state refreshed only when the switch is turned on. Turning it off leaves the
        // views as they are.
        if (isChecked) {
            // The phone-locked row and the calibration button become usable, and the
            // toggle listener is picked again from the new enabled state.
            instance.updatePhoneLockedVisibility(true)
            instance.updateToggleListener()
        }
        return Unit
    }
}

/*
 * Turns the fragment's back-press callback on or off whenever edit mode changes.
 */
package app.settings

import ui.myrules.OnEditModeListener

class SwitchEnabledListener(private val fragment: IxnoTroFragment) : OnEditModeListener {
    override fun onEditModeChanged(status: Boolean) {
        fragment.onBackPressedCallback.isEnabled = status
    }
}

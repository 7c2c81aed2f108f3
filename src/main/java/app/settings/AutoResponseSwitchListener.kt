/*
 * Stores the state of one auto-response switch as a boolean preference and, for three of the
 * switches, shows or hides a related row of the screen. The mode given at construction picks the
 * preference key. After writing, every branch confirms the change to the switch through
 * onConfirmed(true).
 */
package app.settings

import android.view.View
import preferences.PreferenceHelper as AppPreferences
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener
import com.dormeren.smartms.ui.view.ToggleStateListener

// mode selects which auto-response preference this listener stores
class AutoResponseSwitchListener(
    val fragment: AutoResponseFragment,
    val mode: Int
) : ToggleStateListener {
    override fun onToggleChangeState(
        isChecked: Boolean,
        listener: SwitchResponseRevertListener
    ) {
        // Modes 0 and 1 only write a key. Modes 2, 3 and any other value also toggle a row, with
        // the else branch covering mode 4 from the fragment.
        when (mode) {
            0 -> {
                AppPreferences.getInstance(fragment.requireActivity())
                    .putBoolean("setting_ambient_listening_autoresponse", isChecked)
                listener.onConfirmed(true)
            }

            1 -> {
                AppPreferences.getInstance(fragment.requireActivity())
                    .putBoolean("setting_emergency_ppt_call_autoresponse", isChecked)
                listener.onConfirmed(true)
            }

            2 -> {
                AppPreferences.getInstance(fragment.requireActivity())
                    .putBoolean("setting_walkie_talkie_autoresponse", isChecked)
                // The row is read from the fragment's binding at toggle time. If the binding has
                // been cleared, the preference is still written but no row changes.
                val binding = fragment.binding
                if (binding != null) {
                    val view = binding.seventhRow
                    // 0 is View.VISIBLE, so a checked switch shows the row and an unchecked one
                    // removes it from layout.
                    if (view != null) view.setVisibility(if (isChecked) 0 else View.GONE)
                }
                listener.onConfirmed(true)
            }

            3 -> {
                AppPreferences.getInstance(fragment.requireActivity())
                    .putBoolean("setting_free_call_autoresponse", isChecked)
                val binding = fragment.binding
                if (binding != null) {
                    val view = binding.fifthRow
                    if (view != null) view.setVisibility(if (isChecked) 0 else View.GONE)
                }
                listener.onConfirmed(true)
            }

            else -> {
                AppPreferences.getInstance(fragment.requireActivity())
                    .putBoolean("setting_confrence_call_autoresponse", isChecked)
                val binding = fragment.binding
                if (binding != null) {
                    val view = binding.secondRow
                    if (view != null) view.setVisibility(if (isChecked) 0 else View.GONE)
                }
                listener.onConfirmed(true)
            }
        }
    }
}

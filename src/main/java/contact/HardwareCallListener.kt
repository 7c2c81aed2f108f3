package contact

import android.util.Pair
import android.view.View
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.voip.util.StartOutGoingCallFromHardwareListener

/**
 * Listener invoked on an outgoing call started from a hardware button.
 *
 * The call is forwarded to the view model only if the floating button is visible.
 */
class HardwareCallListener(private val fragment: ContactFragment) : StartOutGoingCallFromHardwareListener {

    override fun onStartOutGoingCall(mode: Int) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactFragmentKt", "onStartOutGoingCall"),
            "CONTACT",
            "START_OUT_GOING_CALL"
        )
        // A missing binding or button means the hardware call is dropped silently.
        fragment.binding?.header?.pttButton?.run {
            if (visibility == View.VISIBLE) {
                // A hidden floating button means calls are not offered, so the hardware press is
                // ignored.
                fragment.viewModel.handleActionFromHardwareButton(
                    fragment.requireContext(),
                    mode
                )
            }
        }
    }
}

/*
 * Extension that styles a channel item for an emergency. It sets the emergency background
 * drawable, shows the emergency or default action view depending on role, and recolors the texts
 * with a theme-resolved color.
 */
package com.dormeren.smartms.voip.view

import com.dormeren.smartms.R

import android.util.Pair
import android.view.View
import androidx.core.view.isVisible
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.callforwarding.ThemeColors

internal fun ChannelItemViewKt.applyEmergencyChannelBackground(iAmChannelEmergencyInitiator: Boolean) {
    // Returns early only when the emergency value is known to be false. A null UI flow or null
    // value falls through, and the styling still applies.
    voipChannelItemUIFlow?.isEmergency()?.value?.takeIf { !it }?.let { return }
    STWLoggerHelper.LOGGER.d(
        Pair.create("ChannelItemViewKt", "setBackgroundOfActiveEmergencyChannel"),
        "VOIP",
        "iAmChannelEmergencyInitiator $iAmChannelEmergencyInitiator"
    )
    with(binding) {
        channelItemLayout.setBackgroundResource(R.drawable.ic_voip_emergency_background)
        // Shown to the emergency initiator and to dispatchers only
        emergencyActionView.visibility =
            if (iAmChannelEmergencyInitiator || voipChannelItemUIFlow?.iAmDispatcher?.value == true) View.VISIBLE else View.GONE
        // Keeps exactly one of the two action views visible: the default one shows whenever the
        // emergency one is hidden.
        defaultActionView.isVisible = emergencyActionView.visibility != View.VISIBLE
    }
    val emergencyColor = ThemeColors.resolveThemeColor(
        context,
        R.attr.colorError,
        R.color.color_voip_emergency_text
    )
    // The same resolved color is passed for both text color arguments.
    refreshTextsViewColor(emergencyColor, emergencyColor)
}

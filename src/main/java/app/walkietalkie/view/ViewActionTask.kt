/*
 * Runs a deferred floor-status refresh on one of three view kinds chosen by action code. Code 0
 * targets a walkie-talkie view, 1 a channel call view, and anything else a channel item through
 * ChannelItemViewKt.updateFloorStatus. The view is cast per code, so a wrong code for the view
 * throws ClassCastException.
 */
package app.walkietalkie.view

import com.dormeren.smartms.R

import android.view.ViewGroup
import com.dormeren.smartms.call.features.channel.view.VoIPChannelCallView
import com.dormeren.smartms.call.features.walkietalkie.view.VoIPWalkiesTalkieView
import com.dormeren.smartms.voip.view.ChannelItemViewKt

internal class ViewActionTask(
    private val view: ViewGroup,
    private val pttActionMode: Int?,
    private val isPrearrangedGroupDenyTransmission: Boolean,
    private val action: Int
) : () -> Unit {

    override fun invoke() {
        when (action) {
            0 -> (view as VoIPWalkiesTalkieView).showFloorStatusText(
                pttActionMode,
                isPrearrangedGroupDenyTransmission,
                view.resources.getString(R.string.emergency_message))

            // Unlike code 0, a trailing space is appended to the emergency text here.
            1 -> (view as VoIPChannelCallView).showFloorStatusText(
                pttActionMode,
                isPrearrangedGroupDenyTransmission,
                "${(view as VoIPChannelCallView).resources.getString(R.string.emergency_message)} ")

            else -> ChannelItemViewKt.updateFloorStatus(view as ChannelItemViewKt,
                pttActionMode,
                isPrearrangedGroupDenyTransmission)
        }
    }
}

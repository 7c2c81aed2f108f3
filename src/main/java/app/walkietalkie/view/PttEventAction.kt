/*
 * Draws one push-to-talk floor event on the walkie-talkie view's status view. The action code
 * picks both the state type the signal is cast to and how it is shown: 0 is granted, 1 idle, 2
 * taken, and any other code a release. If the code and the signal type disagree, the cast throws
 * ClassCastException.
 */
package app.walkietalkie.view

import com.dormeren.smartms.R

import app.callstate.FloorGrantedPttState
import app.callstate.FloorIdlePttState
import app.callstate.FloorReleasePttState
import app.callstate.FloorTakenPttState
import app.callstate.Signal
import com.dormeren.smartms.call.features.walkietalkie.view.VoIPWalkiesTalkieView

internal class PttEventAction(
    private val events: Signal,
    private val view: VoIPWalkiesTalkieView,
    private val action: Int
) : () -> Unit {

    override fun invoke() {
        when (action) {
            0 -> {
                events as FloorGrantedPttState
                // Only an explicit false takes this branch; a null isRevoked falls into the else
                // branch along with true.
                if (events.isRevoked == false) {
                    view.binding.statusView.setTitle(view.context.getString(R.string.reclaimed_floor))
                    view.binding.statusView.setSubtitle("")
                } else {
                    // Mode 2 shows the denied text and any other non-null mode the granted text; a
                    // null mode leaves the title as it was, and the subtitle is not touched in
                    // this branch.
                    if (events.pttActionMode != null) {
                        view.binding.statusView.setTitle(
                            if (events.pttActionMode == 2) {
                                view.context.getString(R.string.floor_denied)
                            } else {
                                view.context.getString(R.string.floor_granted)
                            }
                        )
                    }
                }
            }
            1 -> {
                events as FloorIdlePttState
                // Idle and release events are drawn the same way; the emergency text is passed
                // only when isEmergency is set, otherwise null.
                if (events.pttActionMode != null) {
                    view.showFloorStatusText(
                        events.pttActionMode!!,
                        events.isPrearrangedGroupDenyTransmission,
                        if (events.isEmergency) {
                            view.resources.getString(R.string.emergency_message)
                        } else {
                            null
                        }
                    )
                }
            }
            2 -> {
                events as FloorTakenPttState
                // A null isRevoked leaves the status view unchanged.
                if (events.isRevoked != null) {
                    // The owner's display name is preferred, and identifier is used when
                    // floorOwner or its displayName is null.
                    val identifier = events.floorOwner?.displayName ?: events.identifier
                    if (events.isRevoked == true) {
                        view.binding.statusView.setTitle("$identifier ${view.context.getString(R.string.revoke_floor)}")
                        view.binding.statusView.setSubtitle("")
                    } else {
                        view.binding.statusView.setTitle("$identifier ${view.context.getString(R.string.taken_floor)}")
                        view.binding.statusView.setSubtitle("")
                    }
                }
            }
            else -> {
                // Every code other than 0, 1 and 2 ends up here.
                events as FloorReleasePttState
                if (events.pttActionMode != null) {
                    view.showFloorStatusText(
                        events.pttActionMode!!,
                        events.isPrearrangedGroupDenyTransmission,
                        if (events.isEmergency) {
                            view.resources.getString(R.string.emergency_message)
                        } else {
                            null
                        }
                    )
                }
            }
        }
    }
}

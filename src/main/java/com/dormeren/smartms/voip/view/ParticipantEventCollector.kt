/*
 * Routes push-to-talk floor signals to the view while multiple channels are allowed. It unlocks
 * the screen orientation when the floor is denied, revoked, idle or released. Signal is imported
 * under the alias AttendingParticipantListListener, so the parameter is a floor signal despite its
 * name.
 */
package com.dormeren.smartms.voip.view

import androidx.lifecycle.LifecycleOwner
import app.callstate.Signal as AttendingParticipantListListener
import app.callstate.FloorDeniedPttState
import app.callstate.FloorIdlePttState
import app.callstate.FloorReleasePttState
import app.callstate.FloorTakenPttState
import kotlinx.coroutines.flow.FlowCollector
import com.dormeren.smartms.voip.util.ScreenOrientationManager

internal class ParticipantEventCollector(
    private val view: ChannelItemViewKt,
    private val lifecycleOwner: LifecycleOwner,
) : FlowCollector<AttendingParticipantListListener> {

    override suspend fun emit(participantSession: AttendingParticipantListListener) {
        if (!view.multiChannelsAllowed) return
        when (participantSession) {
            is FloorDeniedPttState -> {
                // Denied requests go through the delayed update with this collector's own
                // lifecycle owner, not through the push-to-talk handler.
                view.onDelayedUpdate(participantSession, lifecycleOwner)
                ScreenOrientationManager.unlockScreen()
            }

            is FloorTakenPttState -> {
                // Only the taken state passes its floor owner. The false argument is the same in
                // both push-to-talk calls.
                view.onPushToTalkEventChanges(participantSession, false, participantSession.floorOwner)
                // isRevoked is compared with true, so a null value does not unlock the screen.
                if (participantSession.isRevoked == true) ScreenOrientationManager.unlockScreen()
            }

            else -> {
                view.onPushToTalkEventChanges(participantSession, false)
                // Any other signal type is forwarded but leaves the orientation as it is.
                if (participantSession is FloorIdlePttState || participantSession is FloorReleasePttState) ScreenOrientationManager.unlockScreen()
            }
        }
    }
}

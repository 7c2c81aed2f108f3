/*
 * Turns push-to-talk floor events into codes sent through TplUsbHandler and keeps the
 * floorRequested and talkingSessionId fields on TplUsbHandler in step. A grant records its session
 * as the talking session only while floorRequested is set. Idle and revoke events for that session
 * clear both fields, as does TplSessionStateListener.onSessionStopped. Grant, idle and revoke then
 * call calculateCurrentState, passing the session as the first argument for a grant and as the
 * second for idle and revoke.
 */
package app.device

import android.util.Pair
import com.dormeren.smartms.lib.core.api.call.PocFloorControlEventListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.FloorControlChannel
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall

class TplFloorControlListener : PocFloorControlEventListener {
    override fun onActivePTTCallChanged() {
    }

    override fun onFloorControlDeny(sessionHolder: STWVCall, attemptCount: Int) {
        TplUsbHandler.sendTPLEvent("FR")
    }

    override fun onFloorControlGranted(
        sessionHolder: STWVCall,
        floorState: Int,
        emergencyRelease: Boolean
    ) {
        // A grant with no pending request leaves talkingSessionId unchanged, so later idle events
        // cannot match it.
        if (TplUsbHandler.floorRequested) {
            TplUsbHandler.talkingSessionId = sessionHolder.sessionID
        }
        TplUsbHandler.calculateCurrentState(sessionHolder, null, null)
    }

    override fun onFloorControlIdle(sessionHolder: STWVCall, floorState: Int) {
        // isFloorReleasedFromMe is true only for call type 4, cast to STWPTTCall, or call type 12,
        // cast to FloorControlChannel, when the previous floor state value is 5; any other type
        // gives false and the whole event is ignored.
        val isFloorReleasedFromMe: Boolean = when (sessionHolder.currentCallType) {
            4 ->
                (sessionHolder as STWPTTCall).previousFloorStateValue == 5
            12 -> (sessionHolder as FloorControlChannel).previousFloorStateValue == 5
            else -> false
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create("TPLUsbDeviceHandler", "onFloorControlIdle"),
            "HARDWARE_TPL_USB",
            " onFloorControlIdle : sessionId = " + sessionHolder.getSessionIdentifier() + " - isFloorReleasedFromMe = " + isFloorReleasedFromMe
        )

        if (isFloorReleasedFromMe) {
            // FR goes out only if the request flag is still set for the recorded session; both
            // fields are then reset, so a second idle on this session sends nothing.
            if (sessionHolder.sessionID == TplUsbHandler.talkingSessionId) {
                if (TplUsbHandler.floorRequested) {
                    TplUsbHandler.sendTPLEvent("FR")
                }
                TplUsbHandler.talkingSessionId = null
                TplUsbHandler.floorRequested = false
            }
            TplUsbHandler.calculateCurrentState(null, sessionHolder, null)
        }
    }

    override fun onFloorControlRelease(sessionHolder: STWVCall, floorState: Int) {
        if (TplUsbHandler.floorRequested) {
            // Sends FR when a floor was requested but no grant has recorded a talking session yet;
            // once talkingSessionId is set, the idle and revoke handlers deal with it instead.
            if (TplUsbHandler.talkingSessionId == null) {
                TplUsbHandler.sendTPLEvent("FR")
            }
        }
    }

    override fun onFloorControlRequest(sessionHolder: STWVCall, floorState: Int) {
    }

    override fun onFloorControlRevoke(sessionHolder: STWVCall, floorState: Int) {
        // Unlike idle, revoke sends FR and recalculates state even when the revoked session is not
        // the recorded one.
        if (sessionHolder.sessionID == TplUsbHandler.talkingSessionId) {
            TplUsbHandler.talkingSessionId = null
            TplUsbHandler.floorRequested = false
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create("TPLUsbDeviceHandler", "onFloorControlRevoke"), "HARDWARE_TPL_USB",
            " send FLOOR_REJECTED then calculate current state ..."
        )
        TplUsbHandler.sendTPLEvent("FR")
        TplUsbHandler.calculateCurrentState(null, sessionHolder, null)
    }

    override fun onFloorControlTaken(
        sessionHolder: STWVCall,
        floorState: Int,
        emergencyMode: Boolean,
        floorOwner: String,
        originatorType: Int
    ) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("TPLUsbDeviceHandler", "onFloorControlTaken"), "HARDWARE_TPL_USB",
            " onFloorControlTaken : sessionId = " + sessionHolder.getSessionIdentifier()
        )
    }

    override fun onFloorControlUpdated(sessionHolder: STWVCall, updateMessage: String?) {}

    override fun onNewFloorControlStatus(sessionHolder: STWVCall, statusId: Int) {}

    override fun onNotifyUserTalkingInOtherChannel() {
    }
}

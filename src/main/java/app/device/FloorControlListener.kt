/*
 * Turns floor-control callbacks into accessory codes. Granted and taken send the Z code and idle
 * sends the D code, both from CrosscallUsbHandler.calculateChannelData for the call's session id.
 * Deny, revoke and a qualifying release send "FR". Idle and revoke also clear floorOwnerSessionId
 * and pttPressed when the event's session matches the recorded owner. The other callbacks are
 * empty.
 */
package app.device

import android.util.Pair
import com.dormeren.smartms.lib.core.api.call.PocFloorControlEventListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWVCall

internal class FloorControlListener : PocFloorControlEventListener {
    override fun onNewFloorControlStatus(sessionHolder: STWVCall, requestType: Int) {
    }

    override fun onFloorControlIdle(sessionHolder: STWVCall, floorState: Int) {
        // If the session id and floorOwnerSessionId are both null, the comparison is true and the
        // flags are cleared as well.
        if (sessionHolder.sessionID == CrosscallUsbHandler.floorOwnerSessionId) {
            CrosscallUsbHandler.floorOwnerSessionId = null
            CrosscallUsbHandler.pttPressed = false
        }
        // A null session id cannot be matched to a channel, so nothing is sent and a debug line is
        // logged instead.
        val sessionId = sessionHolder.sessionID
        if (sessionId != null) {
            CrosscallUsbHandler.sendXcommEvent(CrosscallUsbHandler.calculateChannelData(1, sessionId))
        } else {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "CrosscallUsbDeviceHandler",
                    "floorControlListener"
                ),
                "HARDWARE_CROSSCALL_USB",
                "session id is null"
            )
        }
    }

    override fun onFloorControlGranted(sessionHolder: STWVCall, floorState: Int, isEmergency: Boolean) {
        val sessionId = sessionHolder.sessionID
        if (sessionId != null) {
            CrosscallUsbHandler.sendXcommEvent(CrosscallUsbHandler.calculateChannelData(0, sessionId))
        } else {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "CrosscallUsbDeviceHandler",
                    "floorControlListener"
                ),
                "HARDWARE_CROSSCALL_USB",
                "session id is null"
            )
        }
    }

    /**
     * Taken uses event 0 just as granted does, so the accessory gets the same Z, Z1 or Z2 code
     * whoever holds the floor. isMe and floorOwner are not read.
     */
    override fun onFloorControlTaken(sessionHolder: STWVCall, floorState: Int, isMe: Boolean, floorOwner: String, pttUserStatus: Int) {
        val sessionId = sessionHolder.sessionID
        if (sessionId != null) {
            CrosscallUsbHandler.sendXcommEvent(CrosscallUsbHandler.calculateChannelData(0, sessionId))
        } else {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "CrosscallUsbDeviceHandler",
                    "floorControlListener"
                ),
                "HARDWARE_CROSSCALL_USB",
                "session id is null"
            )
        }
    }

    /**
     * A denied request sends "FR" but leaves pttPressed and the owner id unchanged.
     */
    override fun onFloorControlDeny(sessionHolder: STWVCall, floorState: Int) {
        CrosscallUsbHandler.sendXcommEvent("FR")
    }

    /**
     * Revoke sends "FR" for any session, before the owner check, and clears the flags only when
     * the session matches.
     */
    override fun onFloorControlRevoke(sessionHolder: STWVCall, floorState: Int) {
        CrosscallUsbHandler.sendXcommEvent("FR")

        if (sessionHolder.sessionID == CrosscallUsbHandler.floorOwnerSessionId) {
            CrosscallUsbHandler.floorOwnerSessionId = null
            CrosscallUsbHandler.pttPressed = false
        }
    }

    override fun onFloorControlRequest(sessionHolder: STWVCall, floorState: Int) {
    }

    override fun onFloorControlUpdated(sessionHolder: STWVCall, floorUserUri: String?) {
    }

    override fun onActivePTTCallChanged() {
    }

    override fun onNotifyUserTalkingInOtherChannel() {
    }

    override fun onFloorControlRelease(sessionHolder: STWVCall, floorState: Int) {
        // "FR" is sent only while a press is pending and no owner is recorded. Otherwise this
        // callback sends nothing, and the idle callback sends the D code.
        if (CrosscallUsbHandler.pttPressed && CrosscallUsbHandler.floorOwnerSessionId == null) {
            CrosscallUsbHandler.sendXcommEvent("FR")
        }
    }
}

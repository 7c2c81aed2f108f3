/*
 * Turns floor-control events of voice sessions into event values written to the BLE accessory,
 * using state kept on TplBleDeviceHandler: isFloorRequestedFromAccessory, talkingSessionId,
 * lastSentEvent and isReconnecting. A grant records the talking session only when the request came
 * from the accessory. Release, revoke, idle and deny then choose one of three values by call type:
 * 17 for type 12 or a type-4 channel, 85 for a type-4 emergency call, and 21 otherwise. After that
 * they clear the accessory-request flag. Writes are skipped while isReconnecting is true, but the
 * flag is still reset. Grant and local-release idle also ask TplBleDeviceHandler to recalculate
 * its state.
 */
package app.emergency4

import android.util.Pair
import com.google.android.gms.internal.auth.BleAccessoryHandler
import com.dormeren.smartms.lib.core.api.call.PocFloorControlEventListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.FloorControlChannel
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall

/**
 * The class holds no instance state, so every callback reads and writes the shared fields on
 * TplBleDeviceHandler.
 */
class FloorControlBleListener : PocFloorControlEventListener {
    /**
     * Acts only on a release of a floor the accessory requested while no talking session is
     * recorded; once a grant has set talkingSessionId, the release is reported through
     * onFloorControlIdle instead.
     */
    override fun onFloorControlRelease(sessionHolder: STWVCall, previousFloorControlStatus: Int) {
        if (TplBleDeviceHandler.isFloorRequestedFromAccessory) {
            if (TplBleDeviceHandler.talkingSessionId == null) {
                when {
                    // Because && binds tighter than ||, this reads as type 12, or type 4 whose
                    // STWPTTCall isChannel. The cast runs only for type 4, and since this branch
                    // comes first, a type-4 call that is both channel and emergency gets 17.
                    sessionHolder.currentCallType == 12 || sessionHolder.currentCallType == 4 && (sessionHolder as STWPTTCall).isChannel -> {
                        if (!TplBleDeviceHandler.isReconnecting) {
                            // lastSentEvent is updated before the null check on deviceHandler, so
                            // with no handler the recorded event still changes while nothing is
                            // written.
                            TplBleDeviceHandler.lastSentEvent = 17
                            BleAccessoryHandler.deviceHandler?.run {

                                STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "handleTPLEvent"), "HARDWARE_TPL_BLE", "connected BLE device is TPL : send event with value 17")
                                writeCharacteristic(17)
                            }
                        }
                        // The flag is cleared even while reconnecting, so a later release for the
                        // same request writes nothing.
                        TplBleDeviceHandler.isFloorRequestedFromAccessory = false
                    }

                    // This branch is reached only by type-4 calls that are not channels; an
                    // emergency one gets 85.
                    sessionHolder.currentCallType == 4 && (sessionHolder as STWPTTCall).isEmergencyCall -> {
                        if (!TplBleDeviceHandler.isReconnecting) {
                            TplBleDeviceHandler.lastSentEvent = 85
                            BleAccessoryHandler.deviceHandler?.run {

                                STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "handleTPLEvent"), "HARDWARE_TPL_BLE", "connected BLE device is TPL : send event with value 85")
                                writeCharacteristic(85)
                            }
                        }
                        TplBleDeviceHandler.isFloorRequestedFromAccessory = false
                    }

                    else -> {
                        // Every remaining case gets 21, for example a type-4 call that is neither
                        // channel nor emergency, or any type other than 4 and 12.
                        if (!TplBleDeviceHandler.isReconnecting) {
                            TplBleDeviceHandler.lastSentEvent = 21
                            BleAccessoryHandler.deviceHandler?.run {

                                STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "handleTPLEvent"), "HARDWARE_TPL_BLE", "connected BLE device is TPL : send event with value 21")
                                writeCharacteristic(21)
                            }
                        }
                        TplBleDeviceHandler.isFloorRequestedFromAccessory = false
                    }
                }
            }
        }
    }

    /**
     * Records the granted session as the talking one only for accessory-initiated requests, so
     * that revoke and idle can later match it by sessionID; the state recalculation runs on every
     * grant regardless.
     */
    override fun onFloorControlGranted(sessionHolder: STWVCall, previousFloorControlStatus: Int, isPresentator: Boolean) {
        if(TplBleDeviceHandler.isFloorRequestedFromAccessory) {
            TplBleDeviceHandler.talkingSessionId = sessionHolder.sessionID
        }

        TplBleDeviceHandler.calculateCurrentState(null)
    }

    /**
     * Requests produce no write; the accessory is told only about grant, release, revoke, idle and
     * deny.
     */
    override fun onFloorControlRequest(sessionHolder: STWVCall, previousFloorControlStatus: Int) {  }

    /**
     * Unlike release, revoke always writes a call-type event, whether or not the accessory asked
     * for the floor; it first forgets the talking session when the revoked session is that one.
     */
    override fun onFloorControlRevoke(sessionHolder: STWVCall, previousFloorControlStatus: Int) {
        if(sessionHolder.sessionID == TplBleDeviceHandler.talkingSessionId) {
            TplBleDeviceHandler.talkingSessionId = null
            // The flag is cleared here and again in every branch below, so it is false after any
            // revoke.
            TplBleDeviceHandler.isFloorRequestedFromAccessory = false
        }

        when {
            // This uses the same ordered choice as onFloorControlRelease: 17, then 85, then 21.
            sessionHolder.currentCallType == 12 || sessionHolder.currentCallType == 4 && (sessionHolder as STWPTTCall).isChannel -> {
                if (!TplBleDeviceHandler.isReconnecting) {
                    TplBleDeviceHandler.lastSentEvent = 17
                    BleAccessoryHandler.deviceHandler?.run {

                        STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "handleTPLEvent"), "HARDWARE_TPL_BLE", "connected BLE device is TPL : send event with value 17")
                        writeCharacteristic(17)
                    }
                }
                TplBleDeviceHandler.isFloorRequestedFromAccessory = false
            }

            sessionHolder.currentCallType == 4 && (sessionHolder as STWPTTCall).isEmergencyCall -> {
                if (!TplBleDeviceHandler.isReconnecting) {
                    TplBleDeviceHandler.lastSentEvent = 85
                    BleAccessoryHandler.deviceHandler?.run {

                        STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "handleTPLEvent"), "HARDWARE_TPL_BLE", "connected BLE device is TPL : send event with value 85")
                        writeCharacteristic(85)
                    }
                }
                TplBleDeviceHandler.isFloorRequestedFromAccessory = false
            }

            else -> {
                if (!TplBleDeviceHandler.isReconnecting) {
                    TplBleDeviceHandler.lastSentEvent = 21
                    BleAccessoryHandler.deviceHandler?.run {

                        STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "handleTPLEvent"), "HARDWARE_TPL_BLE", "connected BLE device is TPL : send event with value 21")
                        writeCharacteristic(21)
                    }
                }
                TplBleDeviceHandler.isFloorRequestedFromAccessory = false
            }
        }
    }

    /**
     * Only logs the session identifier; no shared state changes and nothing is written.
     */
    override fun onFloorControlTaken(sessionHolder: STWVCall, floorControlStatus: Int, isFullDuplex: Boolean, floorOwner: String, participantsCount: Int) {
        STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "onFloorControlTaken"), "HARDWARE_TPL_BLE", " onFloorControlTaken : sessionId = ${sessionHolder.sessionIdentifier}")
    }

    /**
     * Acts only when the local user released the floor, judged from the call's previous floor
     * state; any other idle transition is ignored, including the state recalculation.
     */
    override fun onFloorControlIdle(sessionHolder: STWVCall, previousFloorControlStatus: Int) {
        // Previous floor state 5 means the floor was released by the local user
        val isFloorReleasedFromMe = when (sessionHolder.currentCallType) {
            // Type 4 is read as STWPTTCall and type 12 as FloorControlChannel; any other call
            // type, for example 1, yields false.
            4 -> (sessionHolder as STWPTTCall).previousFloorStateValue == 5
            12 -> (sessionHolder as FloorControlChannel).previousFloorStateValue == 5
            else -> false
        }

        STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "onFloorControlIdle"), "HARDWARE_TPL_BLE", " onFloorControlIdle : sessionId = ${sessionHolder.sessionIdentifier} - isFloorReleasedFromMe = $isFloorReleasedFromMe")

        if (isFloorReleasedFromMe) {
            // Only the session recorded as talking is reported to the accessory; a local release
            // on another session goes straight to the state recalculation.
            if (sessionHolder.sessionID == TplBleDeviceHandler.talkingSessionId) {
                // The write happens only while the accessory still owns the request, because
                // revoke and deny already set this flag to false.
                if (TplBleDeviceHandler.isFloorRequestedFromAccessory) {
                    when {
                        // This is the same three-way choice of 17, 85 or 21 used by the other
                        // handlers.
                        sessionHolder.currentCallType == 12 || sessionHolder.currentCallType == 4 && (sessionHolder as STWPTTCall).isChannel -> {
                            if (!TplBleDeviceHandler.isReconnecting) {
                                TplBleDeviceHandler.lastSentEvent = 17
                                BleAccessoryHandler.deviceHandler?.run {

                                    STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "handleTPLEvent"), "HARDWARE_TPL_BLE", "connected BLE device is TPL : send event with value 17")
                                    writeCharacteristic(17)
                                }
                            }
                            TplBleDeviceHandler.isFloorRequestedFromAccessory = false
                        }

                        sessionHolder.currentCallType == 4 && (sessionHolder as STWPTTCall).isEmergencyCall -> {
                            if (!TplBleDeviceHandler.isReconnecting) {
                                TplBleDeviceHandler.lastSentEvent = 85
                                BleAccessoryHandler.deviceHandler?.run {

                                    STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "handleTPLEvent"), "HARDWARE_TPL_BLE", "connected BLE device is TPL : send event with value 85")
                                    writeCharacteristic(85)
                                }
                            }
                            TplBleDeviceHandler.isFloorRequestedFromAccessory = false
                        }

                        else -> {
                            if (!TplBleDeviceHandler.isReconnecting) {
                                TplBleDeviceHandler.lastSentEvent = 21
                                BleAccessoryHandler.deviceHandler?.run {

                                    STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "handleTPLEvent"), "HARDWARE_TPL_BLE", "connected BLE device is TPL : send event with value 21")
                                    writeCharacteristic(21)
                                }
                            }
                            TplBleDeviceHandler.isFloorRequestedFromAccessory = false
                        }
                    }
                }

                // Both fields are reset once the talking session goes idle, even when no write was
                // made, so a later revoke or idle no longer matches this session.
                TplBleDeviceHandler.talkingSessionId = null
                TplBleDeviceHandler.isFloorRequestedFromAccessory = false
            }

            // The recalculation runs for every local release, whether or not it was on the talking
            // session.
            TplBleDeviceHandler.calculateCurrentState(null)
        }
    }

    override fun onNewFloorControlStatus(sessionHolder: STWVCall, floorControlStatus: Int) { }

    /**
     * Like revoke, deny writes without checking isFloorRequestedFromAccessory or talkingSessionId,
     * so a denied request that did not come from the accessory still produces 17, 85 or 21.
     */
    override fun onFloorControlDeny(sessionHolder: STWVCall, previousFloorControlStatus: Int) {
        when {
            sessionHolder.currentCallType == 12 || sessionHolder.currentCallType == 4 && (sessionHolder as STWPTTCall).isChannel -> {
                if (!TplBleDeviceHandler.isReconnecting) {
                    TplBleDeviceHandler.lastSentEvent = 17
                    BleAccessoryHandler.deviceHandler?.run {

                        STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "handleTPLEvent"), "HARDWARE_TPL_BLE", "connected BLE device is TPL : send event with value 17")
                        writeCharacteristic(17)
                    }
                }
                // talkingSessionId is left untouched here; only the accessory-request flag is
                // reset.
                TplBleDeviceHandler.isFloorRequestedFromAccessory = false
            }

            sessionHolder.currentCallType == 4 && (sessionHolder as STWPTTCall).isEmergencyCall -> {
                if (!TplBleDeviceHandler.isReconnecting) {
                    TplBleDeviceHandler.lastSentEvent = 85
                    BleAccessoryHandler.deviceHandler?.run {

                        STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "handleTPLEvent"), "HARDWARE_TPL_BLE", "connected BLE device is TPL : send event with value 85")
                        writeCharacteristic(85)
                    }
                }
                TplBleDeviceHandler.isFloorRequestedFromAccessory = false
            }

            else -> {
                if (!TplBleDeviceHandler.isReconnecting) {
                    TplBleDeviceHandler.lastSentEvent = 21
                    BleAccessoryHandler.deviceHandler?.run {

                        STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "handleTPLEvent"), "HARDWARE_TPL_BLE", "connected BLE device is TPL : send event with value 21")
                        writeCharacteristic(21)
                    }
                }
                TplBleDeviceHandler.isFloorRequestedFromAccessory = false
            }
        }
    }

    /**
     * These callbacks, like onNewFloorControlStatus, write nothing and leave the shared state
     * alone.
     */
    override fun onNotifyUserTalkingInOtherChannel() { }

    override fun onActivePTTCallChanged() { }

    override fun onFloorControlUpdated(sessionHolder: STWVCall, floorOwner: String?) { }
}

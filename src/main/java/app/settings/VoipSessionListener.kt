/*
 * Forwards VoIP session events from the call layer to one UI object. target is untyped, and kind
 * tells which class it is cast to when an event arrives. Only connect, reconnect, hold, resume,
 * calling, start and stop events act, and each acts only for the kinds it names; all others do
 * nothing. onSessionStopped does most of the work: it reloads the channel list, writes a status
 * text on a channel item, re-enables a contact button, or resets a floating push button and may
 * mark MainManager inactive. A target that does not match its kind throws ClassCastException only
 * when a matching event fires.
 */
package app.settings

import android.util.Pair
import android.view.View
import logging.LogHelper
import app.main.MainManager
import com.dormeren.smartms.R
import com.dormeren.smartms.contact.view.ContactBottomBarKt
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.call.SessionStateListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.ui.view.channel.ChannelItemView
import com.dormeren.smartms.ui.view.voip.FloatingPushButton

/**
 * kind 0 expects a CustomChannelFragment, 1 a ChannelItemView and 2 a ContactBottomBarKt. Any
 * other kind expects a FloatingPushButton, and that is cast only in onSessionStopped.
 */
class VoipSessionListener(
    val target: Any,
    val kind: Int
) : SessionStateListener {

    private fun callingOnChannelItem(call: STWVCall) {}

    private fun callingOnPushButton(call: STWVCall) {}

    private fun inCallOnChannelFragment(call: STWVCall) {}

    private fun inCallOnChannelItem(call: STWVCall) {}

    private fun inCallOnPushButton(call: STWVCall) {}

    private fun captureVolumeChangedOnChannelFragment(call: STWVCall) {}

    private fun captureVolumeChangedOnChannelItem(call: STWVCall) {}

    private fun captureVolumeChangedOnPushButton(call: STWVCall) {}

    private fun playVolumeChangedOnChannelFragment(call: STWVCall) {}

    private fun stoppedToMergeOnChannelFragment(item: VoipSessionItem) {}

    private fun stoppedToMergeOnChannelItem(item: VoipSessionItem) {}

    private fun stoppedToMergeOnPushButton(item: VoipSessionItem) {}

    private fun sessionClosedOnChannelFragment(item: VoipSessionItem) {}

    private fun sessionClosedOnChannelItem(item: VoipSessionItem) {}

    private fun sessionClosedOnPushButton(item: VoipSessionItem) {}

    private fun playVolumeChangedOnChannelItem(call: STWVCall) {}

    private fun playVolumeChangedOnPushButton(call: STWVCall) {}

    private fun qosChangedOnChannelFragment(call: STWVCall) {}

    private fun qosChangedOnChannelItem(call: STWVCall) {}

    private fun qosChangedOnPushButton(call: STWVCall) {}

    private fun allSessionsReconnectingOnChannelFragment() {}

    private fun allSessionsReconnectingOnChannelItem() {}

    private fun allSessionsReconnectingOnContactBar() {}

    private fun allSessionsReconnectingOnPushButton() {}

    private fun sessionConnectedOnChannelFragment(call: STWVCall) {}

    private fun sessionConnectedOnPushButton(call: STWVCall) {}

    private fun sessionOnHoldOnChannelFragment(call: STWVCall) {}

    private fun audioOutputChangedOnChannelFragment() {}

    private fun audioOutputChangedOnChannelItem() {}

    private fun audioOutputChangedOnContactBar() {}

    private fun audioOutputChangedOnPushButton() {}

    private fun sessionOnHoldOnPushButton(call: STWVCall) {}

    private fun sessionReconnectingOnChannelFragment(call: STWVCall) {}

    private fun sessionReconnectingOnPushButton(call: STWVCall) {}

    private fun sessionResumedOnChannelFragment(call: STWVCall) {}

    private fun sessionResumedOnPushButton(call: STWVCall) {}

    private fun sessionStartedOnChannelItem(call: STWVCall) {}

    private fun answeredFromOtherDeviceOnChannelFragment(sessionIdentifier: String) {}

    private fun answeredFromOtherDeviceOnChannelItem(sessionIdentifier: String) {}

    private fun answeredFromOtherDeviceOnPushButton(sessionIdentifier: String) {}

    private fun sessionStartedOnPushButton(call: STWVCall) {}

    /**
     * Paired with onSessionReconnecting: reconnecting turns the channel item's auto-reconnect
     * display on, and a connection turns it off again.
     */
    override fun onSessionConnected(call: STWVCall) {
        when (kind) {
            1 -> {
                (target as ChannelItemView).updateAutoReconnect(false)
            }
        }
    }

    override fun onSessionReconnecting(call: STWVCall) {
        when (kind) {
            1 -> {
                (target as ChannelItemView).updateAutoReconnect(true)
            }
        }
    }

    /**
     * Hold and resume both just redraw through displayCurrentState, which is not passed the call,
     * so it must read the current state itself.
     */
    override fun onSessionOnHold(call: STWVCall) {
        when (kind) {
            1 -> {
                (target as ChannelItemView).displayCurrentState()
            }
        }
    }

    override fun onSessionResumed(call: STWVCall) {
        when (kind) {
            1 -> {
                (target as ChannelItemView).displayCurrentState()
            }
        }
    }

    /**
     * Kind 0 refreshes the channel adapter if it exists. Kind 2 may enable the contact button, and
     * other kinds are ignored.
     */
    override fun calling(call: STWVCall) {
        when (kind) {
            0 -> {
                (target as CustomChannelFragment).adapter?.notifyDataSetChanged()
            }
            2 -> {
                // Only call type 3 enables the button. Other types leave it as it was, because
                // this path never disables it.
                if (call.currentCallType == 3) {
                    (target as ContactBottomBarKt).setCheckContactBtnEnabled(true)
                }
            }
        }
    }

    override fun inCall(call: STWVCall) {}

    /**
     * For kind 0 a new session reloads the channel list; other kinds ignore it.
     */
    override fun onSessionStarted(call: STWVCall) {
        when (kind) {
            0 -> {
                (target as CustomChannelFragment).restartLoader()
            }
        }
    }

    /**
     * item may be null. Kinds 0, 1 and 2 tolerate null.
     */
    override fun onSessionStopped(item: VoipSessionItem?) {
        when (kind) {
            0 -> {
                // This bare cast smart-casts target for the lines below and throws at once if the
                // fragment is of the wrong type.
                target as CustomChannelFragment
                // The floor event listener is removed only when item is known, but the list
                // reloads even for a null item.
                item?.let {
                    target.unregisterPocFloorEventListener(it.sessionId)
                }
                target.restartLoader()
            }
            1 -> {
                // For kind 1, a null item skips everything, so the channel item's text, buttons
                // and orientation lock stay as they were.
                item?.let { it ->
                    val channelCallStatus = it.endCallStatus

                    target as ChannelItemView

                    STWLoggerHelper.LOGGER.d(
                            Pair.create("ChannelItemView", "setViewSessionEnded"),
                            "VOIP|VOIP_Channel",
                            "updateUI *****=> VOIP_CALL_STATUS_IDLE"
                    )

                    // update UI
                    target.pushButtonView.setPushButtonState(8)
                    var voipCallStatusHint = ""
                    LogHelper.logValue(
                            "reason value : ", channelCallStatus, STWLoggerHelper.LOGGER,
                            Pair.create("ChannelItemView", "setViewSessionEnded"), "VOIP"
                    )

                    // Each status chooses the info text. -2 gives the unauthorized no-network
                    // text, and -1, 1, 5 and 9 give the plain idle text. 2, 3 and 4 give
                    // unanswering, declined and busy, and 8 gives idle followed by no network. Any
                    // other value, such as 0, leaves the previous text in place.
                    when (channelCallStatus) {
                        -2 -> {
                            STWLoggerHelper.LOGGER.d(
                                    Pair.create("ChannelItemView", "setViewSessionEnded"),
                                    "VOIP|VOIP_Channel",
                                    "Action Idle:OUTGOING_CALL_UNAUTHORIZED_DU_TO_NO_NETWORK "
                            )
                            voipCallStatusHint =
                                    target.context.getString(R.string.call_status_outgoing_call_unauthorized_du_to_no_network)
                            target.infoText.text = voipCallStatusHint
                        }
                        -1, 1 -> {
                            voipCallStatusHint = target.context.getString(R.string.call_info_text_idle)
                            target.infoText.text = voipCallStatusHint
                        }
                        2 -> {
                            STWLoggerHelper.LOGGER.d(
                                    Pair.create("ChannelItemView", "setViewSessionEnded"),
                                    "VOIP|VOIP_Channel",
                                    "Action Idle:UNANSWERING "
                            )
                            voipCallStatusHint = target.context.getString(R.string.call_status_unanswering)
                            target.infoText.text = voipCallStatusHint
                        }
                        3 -> {
                            STWLoggerHelper.LOGGER.d(
                                    Pair.create("ChannelItemView", "setViewSessionEnded"),
                                    "VOIP|VOIP_Channel",
                                    "Action Idle: DECLINED "
                            )
                            voipCallStatusHint = target.context.getString(R.string.call_status_declined)
                            target.infoText.text = voipCallStatusHint
                        }
                        4 -> {
                            STWLoggerHelper.LOGGER.d(
                                    Pair.create("ChannelItemView", "setViewSessionEnded"),
                                    "VOIP|VOIP_Channel",
                                    " Action Idle: BUSY "
                            )
                            voipCallStatusHint = target.context.getString(R.string.call_status_busy)
                            target.infoText.text = voipCallStatusHint
                        }
                        5 -> {
                            voipCallStatusHint = target.context.getString(R.string.call_info_text_idle)
                            target.infoText.text = voipCallStatusHint
                        }
                        8 -> {
                            STWLoggerHelper.LOGGER.d(
                                    Pair.create("ChannelItemView", "setViewSessionEnded"),
                                    "VOIP|VOIP_Channel",
                                    "Action Idle : NO_NETWORK "
                            )
                            // The two strings are joined with no separator, so any spacing must
                            // come from the resources themselves.
                            voipCallStatusHint =
                                    target.context.getString(R.string.call_info_text_idle) + target.context.getString(
                                            R.string.call_status_no_network
                                    )
                            target.infoText.text = voipCallStatusHint
                        }
                        9 -> {
                            voipCallStatusHint = target.context.getString(R.string.call_info_text_idle)
                            target.infoText.text = voipCallStatusHint
                        }
                    }
                    // hide PTT Type button
                    target.configuredPttButton.visibility = View.GONE
                    // Hiding the PTT button and unlocking orientation happen after the status
                    // switch, for every status, including values the switch does not match.
                    target.unlockScreenOrientation()
                }
            }
            2 -> {
                // A null item gives a null sessionType, so only a known session of type 2 enables
                // the button; nothing here ever disables it.
                if (item?.sessionType == 2) {
                    (target as ContactBottomBarKt).setCheckContactBtnEnabled(true)
                }
            }
            else -> {
                // Every kind other than 0, 1 and 2 lands here, so any other kind must be built
                // with a FloatingPushButton.
                val buttonInCallRole: FloatingPushButton = target as FloatingPushButton
                // The button is reset before the remaining calls are checked, so it changes
                // whether or not other PTT calls remain.
                buttonInCallRole.setPushButtonState(5)
                var isInCall = false

                // is in CALL
                val callList = STWCallManager.getInstance().getAllPTTCalls()

                // A null list and an empty list both count as no call in progress.
                if (callList != null && callList.size > 0) {
                    isInCall = true
                }

                // MainManager is marked inactive only when no PTT call remains after this
                // session stops.
                if (!isInCall) {
                    var mainManager = MainManager.getInstance()
                    // This path only clears active; it never sets it true, even when PTT calls
                    // remain.
                    mainManager.active = false
                }
            }
        }
    }

    /**
     * The remaining events are ignored for every kind.
     */
    override fun onSessionStoppedToMerge(item: VoipSessionItem) {}

    override fun onSessionAnsweredFromOtherDevice(sessionIdentifier: String) {}

    override fun onAudioOutputChanged() {}

    override fun onAudioCaptureVolumeChanged(call: STWVCall) {}

    override fun onAudioPlayVolumeChanged(call: STWVCall) {}

    override fun onVoipSessionClosed(item: VoipSessionItem) {}

    override fun onAllSessionsReconnecting() {}

    override fun onQosChanged(call : STWVCall) {}

}

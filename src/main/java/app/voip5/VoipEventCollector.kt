/*
 * Applies each call state from the pending state flow to the current call screen view. Every state
 * is logged first. InCall, Ringing2 and Calling replace the activity's callEventListener with the
 * listener the view returns, then send it onConnected or onReconnected, so later calls reach the
 * new listener. Stopped forwards its reason to the activity and Paused finishes the screen at
 * once. Held, Ringing and Connected drive the transfer view. Subtypes with no branch, and null,
 * cause only the first log line.
 */
package app.voip5

import android.util.Pair
import app.callstate.CallState
import app.callstate.Calling
import app.callstate.Connected
import app.callstate.Held
import app.callstate.InCall
import app.callstate.Paused
import app.callstate.Ringing
import app.callstate.Ringing2
import app.callstate.Stopped
import app.voip.onetoone.CallStateRepository
import text.StringFormatter
import calling.ui.AmbientListeningInCallContract
import calling.ui.AmbientListeningStateContract
import calling.ui.AmbientListeningViewContract
import calling.ui.AmbientStoppedContract
import calling.ui.CallStateCallback
import calling.ui.CallingView
import calling.ui.TransferCallView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class VoipEventCollector(
    private val activity: BaseVoipActivity
) {
    /**
     * Runs once for each value VoipStateCollector receives; a new instance handles each value.
     */
    suspend fun collect(sessionUiEvent: CallState?) {
        val logger = STWLoggerHelper.LOGGER
        logger.i(
                Pair.create("BaseVoip" + "Activity", "listen" + "ForE" + "vents"),
                "VOIP",
                "state: $sessionUiEvent"
        )
        if (sessionUiEvent != null) {
            when (sessionUiEvent) {
                is InCall -> {
                    logger.i(
                            Pair.create("BaseVoip" + "Activity", "Session" + "UiEvent" + ".In" + "Call"),
                            "VOIP",
                            "Update call in call" + " " + " state"
                    )

                    StringFormatter.appendAndLog(
                            StringBuilder("update view to inCall view, is Session reconnecting: ")
                                    .append(sessionUiEvent.reconnecting)
                                    .append(", isSessionOnHold: "),
                            sessionUiEvent.onHold,
                            logger,
                            Pair.create("BaseVoip" + "Activity", "set" + "Session" + "InCall"),
                            "VOIP"
                    )

                    // fallbackCallback runs first and only when set, before the view is switched
                    // to in-call.
                    activity.fallbackCallback?.invoke()

                    // Only views with the in-call contract replace callEventListener, passing
                    // whether the dialer keyboard is visible. Otherwise the listener left by an
                    // earlier state receives the hold/resume and connect calls below.
                    if (activity.getBaseVoipView() is AmbientListeningInCallContract) {
                        activity.callEventListener =
                            (activity.getBaseVoipView() as AmbientListeningInCallContract).setViewInInCall(activity.dialerKeyboardVisible)
                    }
                    // The listener is cast to CallStateCallback for hold and resume, and a null
                    // listener skips both. For example, onHold=true sends onHold and never
                    // onResume.
                    if (sessionUiEvent.onHold) {
                        (activity.callEventListener as CallStateCallback?)?.onHold()
                    } else {
                        (activity.callEventListener as CallStateCallback?)?.onResume()
                    }

                    // Exactly one of onReconnected or onConnected is sent. For example,
                    // reconnecting=true sends only onReconnected.
                    if (sessionUiEvent.reconnecting) {
                        activity.callEventListener?.onReconnected()
                    } else {
                        activity.callEventListener?.onConnected()
                    }
                    // Transfer views receive a new accept listener built with argument 7, whereas
                    // the Ringing2 branch passes 5.
                    if (activity.getBaseVoipView() is TransferCallView) {
                        activity.getBaseVoipView().setAcceptListener(VoipActionCallback(activity, 7))
                    }

                    // The refresh comes last, so the view redraws after the listener and the
                    // accept listener are in place.
                    activity.getBaseVoipView().onRefresh()

                }

                is Stopped -> {
                    logger.i(
                            Pair.create("BaseVoip" + "Activity", "Session" + "UiEvent" + ".Stop" + "ped"),
                            "VOIP",
                            "Update call in stopped" + " " + " state with reason "
                    )
                    // The reason is read once and used both for the log and for the activity.
                    val stopReason = sessionUiEvent.reason
                    logger.i(
                            Pair.create("BaseVoip" + "Activity", "Session" + "UiEvent" + ".Stop" + "ped"),
                            "VOIP",
                            "Update call in stopped" + " " + " state with reason " + stopReason
                    )
                    // The reason reaches the activity only for views implementing the
                    // listening-state contract; other views see Stopped only in the logs.
                    if (activity.getBaseVoipView() is AmbientListeningStateContract) {
                        activity.setSessionStopped(stopReason)
                    }
                }

                is Ringing2 -> {
                    logger.i(
                        Pair.create("BaseVoipActivity", "SessionUiEvent.Ringing"),
                        "VOIP",
                        "Update call in ringing state"
                    )
                    // For any other view, Ringing2 leaves callEventListener and the accept
                    // listener untouched and writes only the first log line.
                    if (activity.getBaseVoipView() is AmbientListeningViewContract) {
                        StringFormatter.appendAndLog(
                            StringBuilder("update view to ringing view isSessionReconnecting: "),
                            sessionUiEvent.isReconnecting,
                            logger,
                            Pair.create(
                                "BaseVoip" + "Activity",
                                "set" + "Session" + "In" + "Ringing"
                            ),
                            "VOIP"
                        )
                        // backCallback, when set, receives the state before the view switches to
                        // ringing with the transferor and caller names.
                        activity.backCallback?.invoke(sessionUiEvent)
                        activity.callEventListener =
                            (activity.getBaseVoipView() as AmbientListeningViewContract).setViewInRinging(
                                sessionUiEvent.transferorName,
                                sessionUiEvent.callerName
                            )
                        // As in the in-call branch, only one of onReconnected or onConnected goes
                        // to the newly returned listener.
                        if (sessionUiEvent.isReconnecting) {
                            activity.callEventListener?.onReconnected()
                        } else {
                            activity.callEventListener?.onConnected()
                        }

                        // The accept listener is set after the listener swap and the connect
                        // notification.
                        activity.getBaseVoipView().setAcceptListener(VoipActionCallback(activity, 5))
                    }
                }

                is Calling -> {
                    logger.i(
                            Pair.create("BaseVoip" + "Activity", "Session" + "UiEvent" + ".Call" + "ing"),
                            "VOIP",
                            "Update call in calling state"
                    )

                    // The view changes only for an outgoing call shown on a CallingView. The
                    // direction is read by casting callData to CallStateRepository.
                    if ((activity.baseVoipViewModel.callData as CallStateRepository).outgoing
                            && activity.getBaseVoipView() is CallingView) {

                        StringFormatter.appendAndLog(
                                StringBuilder("update view to calling view isSessionReconnecting: "),
                                sessionUiEvent.isReconnecting,
                                logger,
                                Pair.create("BaseVoip" + "Activity", "set" + "Session" + "InCalling"),
                                "VOIP"
                        )
                        // permissionCallback, when set, receives the state before setViewInCalling
                        // is called with the call-forwarded flag.
                        activity.permissionCallback?.invoke(sessionUiEvent)
                        activity.callEventListener =
                            (activity.getBaseVoipView() as CallingView).setViewInCalling(sessionUiEvent.isCallForwarded)

                        if (sessionUiEvent.isReconnecting) {
                            activity.callEventListener?.onReconnected()
                        } else {
                            activity.callEventListener?.onConnected()
                        }

                        // A calling view that also implements the stopped contract is handed the
                        // participant names right away.
                        if (activity.getBaseVoipView() is AmbientStoppedContract) {
                            (activity.getBaseVoipView() as AmbientStoppedContract).showInstantUpdate(sessionUiEvent.participantNames)
                        }
                    }
                }
                is Held -> {
                    // Held and Connected both call callInitiator on the transfer view, while
                    // Ringing calls callTransferorCalling. None of these three branches changes
                    // callEventListener.
                    logger.i(
                        Pair.create("BaseVoip" + "Activity", "Transfer" + "UIEvent" + ".Transferring"),
                        "VOIP",
                        "Update call in Transferring state"
                    )
                    (activity.getBaseVoipView() as TransferCallView).callInitiator()
                }

                is Ringing -> {
                    logger.i(
                        Pair.create("BaseVoip" + "Activity", "Transfer" + "UIEvent" + ".InTrans" + "fer"),
                        "VOIP",
                        "Update call in InTransfer state"
                    )
                    (activity.getBaseVoipView() as TransferCallView).callTransferorCalling()
                }

                is Paused -> {
                    logger.i(
                            Pair.create("BaseVoip" + "Activity", "Session" + "UiEvent" + ".Answ" + "eredFromOtherDevice"),
                            "VOIP",
                            "Finish the call screen"
                    )
                    // Paused ends the screen immediately, without the three-second wait used by
                    // FinishAfterDelay.
                    activity.finish()
                }

                is Connected -> {
                    logger.i(
                        Pair.create("BaseVoip" + "Activity", "Transfer" + "UIEvent" + ".Trans" + "ferred"),
                        "VOIP",
                        "Update call in Transferred state"
                    )
                    (activity.getBaseVoipView() as TransferCallView).callInitiator()
                }
            }
        }
    }
}

/*
 * Handles the hang-up and refuse actions sent from a call notification. The call_id extra is
 * looked up through STWCallManager. If no call matches, the notification for that id is cancelled
 * and handling ends. Otherwise the action decides whether to end the call, resume the current
 * call, refuse it, or reject an ambient listening call through its use case.
 */
package com.dormeren.smartms.broadcast

import app.call4.StopIncomingAmbientListeningCallUseCase
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Pair
import app.notify2.CallsMainManager
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWAmbientListeningCall
import app.call.notification.VoipNotificationManager

class NotificationCallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Both arguments are nullable in this override, and without either one there is nothing to
        // act on, so the broadcast is ignored.
        if (context == null || intent == null) {
            return
        }

        // A missing extras bundle or call_id gives an empty string, so the lookup and the cancel
        // below still receive a non-null id.
        val sessionId = intent.extras?.getString("call_id").orEmpty()
        val vCall = STWCallManager.getInstance().getCallWithID(sessionId)
        STWLoggerHelper.LOGGER
            .d(
                Pair.create("NotificationCallReceiver", "onReceive"),
                "CallNotification",
                "received call intent; sessionId = $sessionId"
            )
        if (vCall == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("NotificationCallReceiver", "onReceive"),
                "CallNotification",
                "vCall is null"
            )
            // Clears the notification for a session that no longer resolves to a call; getInstance
            // may return null, in which case nothing is cancelled.
            VoipNotificationManager.getInstance(context)?.cancelActiveSessionNotification(sessionId)
            return
        }
        // Any action other than the two handled here is ignored.
        when (intent.action) {
            "HANGUP_CALL_ACTION" -> {
                // Hangup call; type 7 is an incoming ambient listening call
                if (vCall.currentCallType != 7) {
                    STWCallManager.getInstance().stopCall(context, vCall)
                } else {
                    // The cast relies on type 7 calls being STWAmbientListeningCall instances; a
                    // call of another class would throw ClassCastException here.
                    StopIncomingAmbientListeningCallUseCase.rejectOrHangUpCall(
                        context,
                        vCall as STWAmbientListeningCall
                    )
                }
            }
            "REFUSE_CALL_ACTION" -> {
                val waitingCall = CallsMainManager.currentVoipCall
                val currentCall = CallsMainManager.currentVoipCall
                STWLoggerHelper.LOGGER
                    .d(
                        Pair.create("NotificationCallReceiver", "handleRefuseCall"),
                        "CallNotification",
                        "waitingCall = $currentCall"
                    )

                // Uses identity, not equality: this branch runs only when the notified call is the
                // very object CallsMainManager holds as current, and then that call is resumed
                // instead of refused.
                if (currentCall != null && currentCall === vCall) {
                    STWLoggerHelper.LOGGER
                        .d(
                            Pair.create("NotificationCallReceiver", "handleRefuseCall"),
                            "CallNotification",
                            "declineWaitingCall"
                        )
                    CallsMainManager.resumeCurrentCall()
                } else if (vCall.currentCallType
                    != 7
                ) {
                    STWLoggerHelper.LOGGER
                        .d(
                            Pair.create("NotificationCallReceiver", "handleRefuseCall"),
                            "CallNotification",
                            "refuseVoipCall"
                        )
                    STWCallManager.getInstance().refuseVoipCall(
                        context,
                        vCall,
                        2
                    )
                } else {
                    // This is the same path as in the hang-up branch, so refusing and hanging up
                    // an ambient listening call have the same effect.
                    StopIncomingAmbientListeningCallUseCase.rejectOrHangUpCall(
                        context,
                        vCall as STWAmbientListeningCall
                    )
                }
            }
            else -> {}
        }
    }
}

/*
 * Handles the accept and refuse buttons of an incoming VoIP call notification. The broadcast must
 * carry a non-empty call_id extra that STWCallManager still resolves to a call; otherwise it is
 * logged and ignored. Accepting is blocked with a toast when the call's status is 1 and a cellular
 * or conference call is ongoing. Otherwise a call equal to SessionState's waiting call is accepted
 * through SessionState. Any other call is accepted through STWCallManager and, unless its type is
 * 3, shown in NotificationActivity. Refusing chooses between SessionState and STWCallManager by
 * the same waiting-call rule.
 */
package com.dormeren.smartms.service.receiver;

import text.StringFormatter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.activity.NotificationActivity;
import com.teamontherun.R;

import logging.LogHelper;
import internal.smartms.app.data.notification.store.NotificationStore;
import internal.smartms.app.service.SessionState;
import internal.smartms.app.utils.ConferenceCallUtils;
import app.util.StringUtils;

/**
 * Broadcast receiver used to receive incoming VOIP call notification action
 *
 */
public class NotificationCallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(@NonNull final Context context, @Nullable final Intent intent) {

        if (intent == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("NotificationCallReceiver", "onReceive"),
                    "MY_BUSINESS|NOTIFICATION_ALARM",
                    "intent is null !");
            return;
        }
        final Bundle bundle = intent.getExtras();

        // A missing bundle is logged under two categories, so it appears in both the notification
        // and the message logs.
        if (bundle == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("NotificationCallReceiver", "onReceive"),
                    "MY_BUSINESS|NOTIFICATION_ALARM",
                    "bundle is null !");
            STWLoggerHelper.LOGGER.w(Pair.create("NotificationCallReceiver", "onReceive"),
                    "MESSAGE",
                    "bundle is null !");
            return;
        }

        final String action = intent.getAction();
        // Only null is rejected here. An empty or unknown action passes the guards but matches
        // neither branch at the end, so nothing happens.
        if (action == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("NotificationCallReceiver", "onReceive"),
                    "MY_BUSINESS|NOTIFICATION_ALARM",
                    "action is null !");
            return;
        }

        // The call id is used both to look up the call and to key the notification dismissal and
        // the activity extras below.
        final String currentSessionId = bundle.getString("call_id");

        // The action is logged before the call id is validated, so even ignored broadcasts leave a
        // record of their action.
        LogHelper.logValue("ActionReceiver : action == ", action,
                STWLoggerHelper.LOGGER,
                Pair.create("NotificationCallReceiver", "onReceive"),
                "NOTIFICATION");

        if (StringUtils.isEmpty(currentSessionId)) {
            STWLoggerHelper.LOGGER.w(Pair.create("NotificationCallReceiver", "onReceive"),
                    "MY_BUSINESS|NOTIFICATION_ALARM",
                    "CurrentSessionID is null !");
            return;
        }

        final STWVCall call = STWCallManager.getInstance().getCallWithID(currentSessionId);

        if (call == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("NotificationCallReceiver", "onReceive"),
                    "MY_BUSINESS|NOTIFICATION_ALARM",
                    "call is null !");
            return;
        }

        if ("ACCEPT_CALL_ACTION".equals(action)) {
            STWLoggerHelper.LOGGER.i(Pair.create("NotificationCallReceiver", "initAcceptIncomingCallEvent"),
                    "VOIP|VOIP_Call",
                    "click on accept call button");

            // Both flags are computed before the status test, so the log line below can report
            // both of them.
            final boolean isCellularCallOngoingFlag = STWCallManager.getInstance().existOngoingCellularCall();
            final boolean isVoipCallOngoingFlag = ConferenceCallUtils.isConferenceCallOngoing();

            // Example: for status 1 with a conference call ongoing, the voip_already_in_call toast
            // shows. With only a cellular call ongoing, the cellular toast shows. When both are
            // true, the conference message wins. The return leaves the call unaccepted and its
            // notification in place.
            if (call.getCallStatus() == 1 && (isCellularCallOngoingFlag || isVoipCallOngoingFlag)) {
                STWLoggerHelper.LOGGER.d(Pair.create("NotificationCallReceiver", "initAcceptIncomingCallEvent"),
                        "NOTIFICATION",
                        StringFormatter.concat("cellular call is ongoing = ", isCellularCallOngoingFlag, " ,or conferenceCallOngoing = ", isVoipCallOngoingFlag));
                if (isVoipCallOngoingFlag) {
                    Toast.makeText(context, R.string.voip_already_in_call, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.voip_already_in_cellular_call, Toast.LENGTH_SHORT).show();
                }
                return;
            }

            STWLoggerHelper.LOGGER.i(Pair.create("NotificationCallReceiver", "initAcceptIncomingCallEvent"),
                    "VOIP|VOIP_Call",
                    text.StringFormatter.newBuilder("is there waiting call ? ").append(SessionState.getInstance().hasWaitingCall).toString());

            // The && means waitingCall is only compared when hasWaitingCall is true. A match hands
            // acceptance to SessionState, and in that case no call screen is started here.
            if (SessionState.getInstance().hasWaitingCall && SessionState.getInstance().waitingCall.equals(call)) {
                SessionState.getInstance().acceptWaitingCall(context, false);
            } else {
                STWCallManager.getInstance().acceptCall(context, call, null);

                // Calls of type 3 are accepted without opening a call screen from this receiver.
                if (call.getCurrentCallType() != 3) {

                    /**Start the appropriate in call screen corresponding to the received call type*/
                    STWLoggerHelper.LOGGER.d(Pair.create("NotificationCallReceiver", "startCallScreen"),
                            "VOIP|VOIP_Call",
                            "mSessionIdentifier =  " + currentSessionId);
                    // The call is fetched again after acceptCall instead of reusing call. If the
                    // manager no longer returns it, no screen starts and the notification for this
                    // call id is dismissed.
                    final STWVCall callToStart = STWCallManager.getInstance().getCallWithID(currentSessionId);
                    if (callToStart == null) {
                        STWLoggerHelper.LOGGER.w(Pair.create("NotificationCallReceiver", "startCallScreen"),
                                "VOIP|VOIP_Call",
                                " Call is null --> do not start call screen and dismiss voip notification");
                        NotificationStore.getInstance(context).dismissNotification(currentSessionId);
                    } else {
                        final Intent callIntent = new Intent(context, NotificationActivity.class);
                        callIntent.putExtra("activity_type", 19);
                        callIntent.putExtra("data_notification_voip_session_is_outgoing", callToStart.isSessionOutgoing());
                        callIntent.putExtra("call_id", currentSessionId);
                        callIntent.putExtra("voip_call_type", callToStart.getCurrentCallType());
                        // Because of the &&, the cast to STWPTTCall is only evaluated when the
                        // call type is 4.
                        callIntent.putExtra("is_emergency_call", callToStart.getCurrentCallType() == 4 && ((STWPTTCall) callToStart).isEmergencyCall());
                        callIntent.putExtra("data_notification", true);
                        // The current time in milliseconds gives each launch intent a distinct
                        // action string.
                        callIntent.setAction(Long.toString(System.currentTimeMillis()));
                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                        // receiver's non-activity context. CLEAR_TOP brings an existing
                        // NotificationActivity forward, clearing activities above it, and the task
                        // is kept out of recents.
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(callIntent);
                    }
                }
            }

        } else if ("REFUSE_CALL_ACTION".equals(action)) {
            // logAndCreatePair logs the click and returns the tag pair, which this outer call then
            // reuses to log whether a waiting call exists.
            STWLoggerHelper.LOGGER.i(LogHelper.logAndCreatePair("NotificationCallReceiver",
                    "initRejectIncomingCallEvent",
                    STWLoggerHelper.LOGGER,
                    "VOIP|VOIP_Call",
                    "click on reject call button",
                    "NotificationCallReceiver",
                    "initRejectIncomingCallEvent"),
                    "VOIP|VOIP_Call",
                    text.StringFormatter.newBuilder("is there waiting call == ").append(SessionState.getInstance().hasWaitingCall).toString());
            // The same waiting-call rule as for accept applies here: a matching waiting call is
            // refused through SessionState, and any other call through STWCallManager.
            if (SessionState.getInstance().hasWaitingCall && SessionState.getInstance().waitingCall.equals(call)) {
                SessionState.getInstance().refuseWaitingCall(context);
            } else {
                // The reason code 2 is passed unchanged to the call manager.
                STWCallManager.getInstance().refuseVoipCall(context, call, 2);
            }
        }
    }
}

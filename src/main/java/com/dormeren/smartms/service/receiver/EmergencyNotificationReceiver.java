/*
 * Handles taps on emergency alert notification actions, where each broadcast carries an action
 * string plus a message and, for calls, a phone contact in its extras. Every handled action first
 * acknowledges the alert, and the path is chosen by the message subtype. Subtype 3 goes through
 * ManDownAlertHandler and STWValviRoManager; any other subtype goes through STWEmergencyManager
 * with a callback that only logs the outcome. The receiver then opens the where-are-you map, the
 * conversation or a call. The map and conversation actions also clear the alert notification for
 * the message's thread. Intents without extras, with an empty action or without a message are
 * logged and dropped, and an unknown action does nothing.
 */
package com.dormeren.smartms.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.core.api.emergency.EmergencyAlertCompletionCallback;
import com.dormeren.smartms.lib.core.api.emergency.EmergencyAlertError;
import com.dormeren.smartms.lib.core.api.emergency.STWEmergencyManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;

import logging.LogHelper;
import internal.smartms.app.data.notification.EmergencyAlertNotifier;
import internal.smartms.app.service.loneworker.ManDownAlertHandler;
import internal.smartms.app.service.calling.CallLaunchCallback;
import internal.smartms.app.ui.navigation.CellularCallHelper;
import app.client.core.util.CallLauncher;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcast receiver used to receive Emergency notifications callbacks
 *
 */
public class EmergencyNotificationReceiver extends BroadcastReceiver {

    /**
     * The guards run in a fixed order (intent, extras, action, message), and each logs a warning
     * and returns, so the switch below never sees a null message or action.
     */
    @Override
    public void onReceive(@NonNull final Context context, @Nullable final Intent intent) {

        if (intent == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("EmergencyNotificationReceiver", "onReceive"),
                    "EMERGENCY",
                    "Intent is null !");
            return;
        }

        if (intent.getExtras() == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("EmergencyNotificationReceiver", "onReceive"),
                    "EMERGENCY",
                    "bundle is null !");
            return;
        }

        final String action = intent.getAction();
        // StringUtils.isEmpty rejects both a null and an empty action, so an intent with an empty
        // action string is dropped here rather than falling through the switch unmatched.
        if (StringUtils.isEmpty(action)) {
            STWLoggerHelper.LOGGER.w(Pair.create("EmergencyNotificationReceiver", "onReceive"),
                    "EMERGENCY",
                    "action is null !");
            return;
        }

        // The contact is read for every action but only the call branch uses it; the map and
        // conversation branches get their recipients from the thread instead.
        final PhoneItem contact = intent.getExtras().getParcelable("data_contact");
        final BaseMessage message = intent.getExtras().getParcelable("data_thread");

        // Every branch needs the message for its subtype, its id and its thread id, so a missing
        // data_thread extra ends handling before any acknowledgement is sent.
        if (message == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("EmergencyNotificationReceiver", "onReceive"),
                    "EMERGENCY",
                    "message is null !");
            return;
        }

        switch (action) {
            case "goToWhereAreYouMapOnClickTag":
                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyNotificationReceiver", "onReceive"),
                        "EMERGENCY",
                        "GO_TO_WHERE_ARE_YOU_MAP_ON_CLICK  !");

                // For subtype 3 both calls are made directly with no completion callback, and the
                // branch continues straight to navigation.
                if (message.getMessageSubType() == 3) {
                    ManDownAlertHandler.getInstance().sendAcknowledgeAlertRequest(context);
                    STWValviRoManager.getInstance().setDradaVoAlertAcknowledged(context, message);
                } else {
                    // The alert is identified by the message id, not the thread id. The callback
                    // only logs, and the map opens without waiting for it, so a failed
                    // acknowledgement does not stop navigation.
                    STWEmergencyManager.getInstance().setEmergencyAlertAcknowledged(context, message.getId(),
                            new EmergencyAlertCompletionCallback() {
                                @Override
                                public void onError(EmergencyAlertError error) {
                                    EmergencyAlertError emergencyAlertError = (EmergencyAlertError) error;
                                    LogHelper.logError(emergencyAlertError,
                                            text.StringFormatter.newBuilder("Error sending Emergency Alert acknowledged : "),
                                            STWLoggerHelper.LOGGER,
                                            Pair.create("EmergencyNotificationReceiver", "onReceive"),
                                            "EMERGENCY");

                                }

                                @Override
                                public void onSuccess() {
                                    STWLoggerHelper.LOGGER.d(Pair.create("EmergencyNotificationReceiver", "onReceive"),
                                            "EMERGENCY",
                                            " send Emergency Alert acknowledged successfully");
                                }
                            });
                }
                // Both recipient lookups use the message's thread id. A null result is replaced by
                // an empty list, so the logging and openWhereAreYouMap below always receive
                // non-null lists.
                final List<PhoneItem> recipientPhones = STWMessagingManager.getInstance().getUsersInConversation(context, message.getThreadId());
                final List<ContactItem> recipientContact = STWMessagingManager.getInstance().getGroupsInConversation(context, message.getThreadId());
                ArrayList<PhoneItem> recipientPhonesList = recipientPhones == null ? new ArrayList<PhoneItem>() : (ArrayList<PhoneItem>) recipientPhones;
                ArrayList<ContactItem> recipientContactList = recipientContact == null ? new ArrayList<ContactItem>() : (ArrayList<ContactItem>) recipientContact;
                // Each list is logged under its own label, so the log shows which recipients the
                // map was opened with.
                text.StringFormatter.appendAndLog(text.StringFormatter.newBuilder("recipientPhones : "), recipientPhonesList,
                        STWLoggerHelper.LOGGER,
                        Pair.create("EmergencyNotificationReceiver", "onReceive"),
                        "EMERGENCY");
                text.StringFormatter.appendAndLog(text.StringFormatter.newBuilder("recipientContact : "), recipientContactList,
                        STWLoggerHelper.LOGGER,
                        Pair.create("EmergencyNotificationReceiver", "onReceive"),
                        "EMERGENCY");


                // The map is opened with the person recipients, the group recipients and the
                // thread id together.
                CellularCallHelper.openWhereAreYouMap(context, recipientPhonesList, recipientContactList, message.getThreadId());

                // The notification is cleared by thread id after the map is opened, which removes
                // the alert for the whole conversation, not just this message.
                EmergencyAlertNotifier.clearNotification(message.getThreadId());
                break;
            // Acknowledgement here follows the same subtype rule as the map action; only the
            // screen opened afterwards differs.
            case "goToConversationOnClickTag":
                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyNotificationReceiver", "onReceive"),
                        "EMERGENCY",
                        "GO_TO_CONVERSATION_ON_CLICK  !");

                if (message.getMessageSubType() == 3) {
                    ManDownAlertHandler.getInstance().sendAcknowledgeAlertRequest(context);
                    STWValviRoManager.getInstance().setDradaVoAlertAcknowledged(context, message);
                } else {
                    STWEmergencyManager.getInstance().setEmergencyAlertAcknowledged(context, message.getId(),
                            new EmergencyAlertCompletionCallback() {
                                @Override
                                public void onError(EmergencyAlertError error) {
                                    EmergencyAlertError emergencyAlertError = (EmergencyAlertError) error;
                                    LogHelper.logError(emergencyAlertError,
                                            text.StringFormatter.newBuilder("Error sending Emergency Alert acknowledged : "),
                                            STWLoggerHelper.LOGGER,
                                            Pair.create("EmergencyNotificationReceiver", "onReceive"),
                                            "EMERGENCY");
                                }

                                @Override
                                public void onSuccess() {
                                    STWLoggerHelper.LOGGER.d(Pair.create("EmergencyNotificationReceiver", "onReceive"),
                                            "EMERGENCY",
                                            " send Emergency Alert acknowledged successfully");

                                }
                            });
                }

                // No recipient lists are passed, so the conversation is located by thread id
                // alone.
                CellularCallHelper.openConversation(context, null, null, message.getThreadId());
                EmergencyAlertNotifier.clearNotification(message.getThreadId());
                break;

            // Acknowledges like the other actions and then places a call to the contact from the
            // extras. The notification is not cleared in this branch.
            case "callOnClickTag":
                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyNotificationReceiver", "onReceive"),
                        "EMERGENCY",
                        "CALL_ON_CLICK  !");
                // Set only on the subtype 3 path and then passed to CallLauncher. For example, a
                // subtype 3 message logs "isDradaVoCall : true", and any other subtype logs false.
                boolean isDradaVoCall = false;
                if (message.getMessageSubType() == 3) {
                    ManDownAlertHandler.getInstance().sendAcknowledgeAlertRequest(context);
                    isDradaVoCall = true;
                    STWValviRoManager.getInstance().setDradaVoAlertAcknowledged(context, message);
                } else {
                    STWEmergencyManager.getInstance().setEmergencyAlertAcknowledged(context, message.getId(),
                            new EmergencyAlertCompletionCallback() {
                                @Override
                                public void onError(EmergencyAlertError error) {
                                    EmergencyAlertError emergencyAlertError = (EmergencyAlertError) error;
                                    LogHelper.logError(emergencyAlertError,
                                            text.StringFormatter.newBuilder("Error sending Emergency Alert acknowledged : "),
                                            STWLoggerHelper.LOGGER,
                                            Pair.create("EmergencyNotificationReceiver", "onReceive"),
                                            "EMERGENCY");
                                }

                                @Override
                                public void onSuccess() {
                                    STWLoggerHelper.LOGGER.d(Pair.create("EmergencyNotificationReceiver", "onReceive"),
                                            "EMERGENCY",
                                            " send Emergency Alert acknowledged successfully");
                                }
                            });
                }

                // Logged under the method tag initEvent rather than onReceive, which matters when
                // filtering logs for this branch.
                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyNotificationReceiver", "initEvent"),
                        "EMERGENCY",
                        "isDradaVoCall : " + isDradaVoCall);
                // The launcher takes a list, so the single contact from the extras is wrapped in a
                // one-element list.
                final ArrayList<PhoneItem> phoneItems = new ArrayList<>();
                phoneItems.add(contact);
                // The numeric and boolean arguments are passed as fixed values. The
                // CallLaunchCallback receives both this receiver and the context.
                CallLauncher.startCall(context, phoneItems, null, 1,
                        null, false, isDradaVoCall, false, false, false, false, false, true,
                        4, false, new CallLaunchCallback(this, context));
                break;

        }

    }
}

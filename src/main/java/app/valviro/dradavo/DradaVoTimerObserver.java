/*
 * Sends the man-down emergency alert when the pre-alarm timer finishes, but only while detection
 * is allowed and DradaVoManager is in MAN_DOWN_TRIGGERED. It first marks the alert active, resets
 * the timer and moves the state to MAN_DOWN_SENT_ALERT. It then builds a ThreadItem and an
 * MgmMessage for the recipients from ValviRoSettings, stores and sends them, and starts the
 * pending timeout. The thread id goes into DradaVoManager.activeThreadId and on to
 * EmergencyAlertHandler before each DradaVoCallback hears of the angle; the id is null when no
 * recipients remain or the thread cannot be saved. Whether the bundle's angle is -1 selects the
 * strings, the alert type and the message subtype.
 */
package app.valviro.dradavo;

import alert.AlertStateManager;
import app.di.PreferenceStore;
import app.valviro.ValviRoManager;
import app.braderel.InternalValviRoManager;
import app.media.CommonUtil;
import app.media.DateUtil;
import app.media.RecipientUtil;
import config.AppResources;
import core.CoreConfig;
import core.SdkEnvironment;
import emergency.EmergencyAlertHandler;
import request.SendMessageRequest;
import sender.MessageSendTask;
import text.StringFormatter;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.facebook.imagepipeline.nativecode.b_2;
import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.data.provider.SendRequestBuilder;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.core.data.sync.item.ValviRoSettings;
import com.dormeren.smartms.lib.core.util.timer.SmartMSTimerObserver;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public final class DradaVoTimerObserver implements SmartMSTimerObserver {
    /**
     * Ticks, start and stop need no action here; only the finish sends the alert.
     */
    @Override
    public final void onTick(long millis) {
    }

    @Override
    public final void onTimerFinished(Bundle bundle) {
        Logger.i(Pair.create("DradaVoManager", "onTimerFinished"), "LONE_WORKER|MAN_DOWN", "pre-alarm timeout : sent DradaVo alert!");
        // A missing bundle leaves -1. A bundle without extra_angle gives 0 from getInt, which
        // takes the tilt-angle branches below.
        int angle = -1;
        if(bundle != null) {
            angle = bundle.getInt("extra_angle");
        }

        DradaVoManager dradaVoManager = DradaVoManager.getInstance();
        CoreConfig sdkState = SdkEnvironment.sdkState;
        Context context = sdkState.context;
        // Disallowed detection, a null state or any state other than MAN_DOWN_TRIGGERED only logs
        // a warning. The state becomes MAN_DOWN_SENT_ALERT before any message work, so a repeated
        // finish lands in that else branch.
        if(ValviRoSettings.isDradaVoDetectionAllowed() && "MAN_DOWN_TRIGGERED".equals((String) dradaVoManager.state)) {
            AlertStateManager.getInstance().setAlertActive(context, true);
            dradaVoManager.resetTimer();
            dradaVoManager.state = "MAN_DOWN_SENT_ALERT";
            Logger.i(Pair.create("DradaVoManager", "handleSentAlert"), "LONE_WORKER|MAN_DOWN", "send emergency DradaVo alert, open DradaVoSent fragment, and play emergency sound");
            ValviRoManager valviRoManager = ValviRoManager.getInstance();
            Logger.i(Pair.create("ValviRoManager", "createAndSendNewEmergencyMessage"), "LONE_WORKER", ConfigurationLabelHelper.getLabel("send Emergency Message, + deviceTiltAngle = ", angle));
            // Pair.second feeds phoneNumbers and Pair.first feeds otherRecipients. A null or empty
            // list becomes null, and a non-empty one is copied into a new ArrayList.
            Pair recipients = ValviRoSettings.getRecipients();
            String threadId;
            if(recipients == null) {
                Logger.w(Pair.create("ValviRoManager", "createAndSendNewEmergencyMessage"), "LONE_WORKER", "Emergency alert destination is null");
                threadId = null;
            } else {
                Object second = recipients.second;
                ArrayList phoneNumbers;
                if(second != null && ((List) second).size() > 0) {
                    phoneNumbers = new ArrayList<>((List) recipients.second);
                } else {
                    phoneNumbers = null;
                }
                Object first = recipients.first;
                ArrayList otherRecipients;
                if(first != null && ((List) first).size() > 0) {
                    otherRecipients = new ArrayList<>((List) recipients.first);
                } else {
                    otherRecipients = null;
                }
                // The sender name is the contact's display name, else the phone's display number,
                // and it is empty when no user phone is known. When the user phone has an
                // international number, phoneNumbers is replaced by what
                // RecipientUtil.removePhoneItemsByNumber returns for that number.
                PhoneItem ownPhone = STWAccountSettings.getInstance().getUserPhone(context);
                String senderName;
                if(ownPhone != null) {
                    ContactItem ownContact = ContactDataProvider.getInstance().getContactBySystemContactId(context, ownPhone.getSystemContactId());
                    if(ownContact != null) {
                        senderName = ContactDataProvider.getInstance().getDisplayName(context, ownContact);
                    } else {
                        senderName = ownPhone.getDisplayNumber();
                    }
                    if(ownPhone.getInternationalNumber() != null) {
                        phoneNumbers = (ArrayList) RecipientUtil.removePhoneItemsByNumber(ownPhone.getInternationalNumber(), phoneNumbers);
                    }
                } else {
                    senderName = "";
                }
                // At least one of the two lists must still hold an entry. If both are null or
                // empty, nothing is created or sent and threadId stays null.
                if(phoneNumbers != null && !phoneNumbers.isEmpty() || otherRecipients != null && !otherRecipients.isEmpty()) {
                    // Keeps a null senderName from the lookups above from turning into the text
                    // "null" in the group name.
                    String displayName = senderName == null ? "" : senderName;
                    ThreadItem emergencyThread = new ThreadItem();
                    emergencyThread._setDate(String.valueOf(System.currentTimeMillis()));
                    emergencyThread._setFailedType(0);
                    emergencyThread._setHasDraft(false);
                    emergencyThread._setOwner(1);
                    // The group name is one of two string resources, picked by whether angle is
                    // -1, followed by a space and the sender name.
                    emergencyThread._setGroupName((angle == -1 ? context.getString(2132017506) : context.getString(2132017979)) + " " + displayName);
                    // One random UUID serves as both the thread UUID and the group id.
                    String threadUuid = UUID.randomUUID().toString();
                    emergencyThread._setThreadUuid(threadUuid);
                    emergencyThread._setGroupId(threadUuid);
                    b_2.updateThreadRecipients(emergencyThread, phoneNumbers, otherRecipients, 2);
                    emergencyThread._setEmergencyAlertState(1L);
                    emergencyThread._setEmergencyAlertLevel(1);
                    // Angle -1 pairs alert type 1 with message subtype 2 below; any other angle
                    // pairs alert type 2 with subtype 3 and also records the angle on the message.
                    if(angle == -1) {
                        emergencyThread.setAlertType(1);
                    } else {
                        emergencyThread.setAlertType(2);
                    }
                    PhoneItem alerterPhone = STWAccountSettings.getInstance().getUserPhone(context);
                    if(alerterPhone != null) {
                        emergencyThread.setAlerterNumber(alerterPhone.getInternationalNumber());
                    }
                    // A positive insertThread result counts as saved, and the same ThreadItem is
                    // used from here on. Otherwise only a warning is logged and threadId is null.
                    ThreadItem savedThread = ThreadDataProvider.getInstance().insertThread(context, emergencyThread) > 0 ? emergencyThread : null;
                    if(savedThread != null) {
                        String id = savedThread.getId();
                        Logger.d(Pair.create("ValviRoManager", "createAndSendNewEmergencyMessage"), "LONE_WORKER", "New emergency thread added successfully");
                        MgmMessage message = new MgmMessage();
                        String messageUuid = UUID.randomUUID().toString();
                        long currentTimeMillis = System.currentTimeMillis();
                        String timestamp = String.valueOf(currentTimeMillis);
                        String formattedDateTime = DateUtil.formatDateTime(context, currentTimeMillis);
                        Logger.d(Pair.create("MessageCreatorHelper", "constructEmergencyMessage"), "MESSAGE", Intrinsics.stringPlus("formattedEmergencyDateTime = ", formattedDateTime));
                        String title;
                        String body;
                        if(angle == -1) {
                            title = context.getString(2132017498);
                            body = context.getString(2132017497);
                        } else {
                            title = context.getString(2132017976);
                            body = context.getString(2132017975, Integer.valueOf(angle));
                        }
                        // The body is laid out as the formatted date and time, " - ", the title, a
                        // space, then the text. For the tilt case, the text is a resource
                        // formatted with the angle.
                        message._setBody(StringFormatter.concat(formattedDateTime, " - ", title, " ", body));
                        message._setUuid(messageUuid);
                        message._setBoxType(4);
                        message._setMessageType(2);
                        if(angle != -1) {
                            message._setMessageSubType(3);
                            message._setDeviceTiltAngle(angle);
                        } else {
                            message._setMessageSubType(2);
                        }
                        message._setLocalDate(timestamp);
                        message._setServerDate(timestamp);
                        message._setEmergencyMessageDate(timestamp);
                        message._setRead(true);
                        message._setEmergencyAlertLevel(1);
                        // The read receipt request follows the ReadReceiptStatus preference and
                        // defaults to AppResources.DEFAULT_READ_RECEIPT_STATUS.
                        message._setRequestReadReceipt(PreferenceStore.getPreferences(sdkState.context).getBoolean("ReadReceiptStatus", AppResources.DEFAULT_READ_RECEIPT_STATUS));
                        // Only a non-null id is set on the message and saved as the current
                        // emergency thread. The send and the pending timeout below run either way.
                        if(id != null) {
                            message._setThreadId(id);
                            Logger.d(Pair.create("ValviRoManager", "createAndSendNewEmergencyMessage"), "LONE_WORKER", "New emergency mgmMessage created successfully => send it");
                            Logger.d(Pair.create("ValviRoManager", "createAndSendNewEmergencyMessage"), "LONE_WORKER", ConfigurationLabelHelper.getLabel("send Emergency Message, + deviceTiltAngle = ", angle));
                            ValviRoSettings.setDradaVoEmergencyCurrentThreadId(id);
                            Logger.d(Pair.create("ValviRoManager", "createAndSendNewEmergencyMessage"), "LONE_WORKER", "new emergency thread id created is saved in preference");
                        }
                        // delay is a static field, so the value 500 also stays in place for
                        // requests built later.
                        SendMessageRequest.delay = 500;
                        SendRequestBuilder builder = new SendRequestBuilder();
                        builder.message = message;
                        builder.phoneNumbers = phoneNumbers;
                        builder.otherRecipients = otherRecipients;
                        SendMessageRequest request = builder.build();
                        new MessageSendTask(request).execute();
                        // pending mode validity is given in hours
                        valviRoManager.startDradaVoEmergencyPendingTimeout(context, id, false, ValviRoSettings.getValviRoEmergencyPendingModeValidity() * 3600000L);
                        threadId = savedThread.getId();
                    } else {
                        Logger.w(Pair.create("ValviRoManager", "createAndSendNewEmergencyMessage"), "LONE_WORKER", "Thread can not be created for current emergency conversation");
                        threadId = null;
                    }
                } else {
                    Logger.w(Pair.create("ValviRoManager", "createAndSendNewEmergencyMessage"), "LONE_WORKER", "Emergency/DradaVo alert destination is empty");
                    threadId = null;
                }
            }
            // These steps also run when no thread was made. In that case the alert handler
            // receives a null activeThreadId, and every DradaVoCallback still gets
            // dradaVoAlertSent with the angle.
            dradaVoManager.activeThreadId = threadId;
            EmergencyAlertHandler.getInstance().handleAlertThread(sdkState.context, dradaVoManager.activeThreadId, false, true, false);
            for(STWValviRoManager.DradaVoCallback callback : (HashSet<STWValviRoManager.DradaVoCallback>) InternalValviRoManager.getInstance().dradaVoCallbacks) {
                callback.dradaVoAlertSent(angle);
            }
        } else {
            Logger.w(Pair.create("DradaVoManager", "handleSentAlert"), "LONE_WORKER|MAN_DOWN", "ignore sent DradaVo alert because, current state is not STATE_MAN_DOWN_TRIGGERED : mState = " + (String) dradaVoManager.state);
        }
    }

    @Override
    public final void onTimerStarted() {
    }

    @Override
    public final void onTimerStopped() {
    }
}

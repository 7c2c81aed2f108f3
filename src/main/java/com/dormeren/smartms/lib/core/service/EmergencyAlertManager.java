package com.dormeren.smartms.lib.core.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.dormeren.smartms.lib.core.api.emergency.EmergencyAlertCompletionCallback;
import com.dormeren.smartms.lib.core.api.emergency.STWEmergencyListener;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import app.media.CommonUtil;
import app.media.DateUtil;
import database.DatabaseProvider;
import emergency3.EmergencyEventBus;
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ServiceMessage;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.sync.item.EmergencyAmbientListeningSettings;
import com.dormeren.smartms.lib.core.data.sync.item.EmergencyCallSettings;
import com.dormeren.smartms.lib.core.data.sync.item.EmergencyMessageSettings;
import app.sip.SipManager;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.core.service.receiver.EmergencyAlertReceiver;
import app.media.WakeLockManager;
import app.media.TaskType;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.voip.call.Parameters;

import logging.LogHelper;
import emergency4.EmergencyMessageCreatorHelper;
import com.dormeren.smartms.lib.core.data.provider.SendRequestBuilder;
import request.SendMessageRequest;
import sender.MessageSendTask;
import core.SdkEnvironment;
import app.main.ServiceManager2;
import app.util.RecipientUtil;
import app.util.ContactUtil;
import app.sip.RequestContext;
import app.sip.request2.EmergencyAlertOffSipRequest;
import app.emergency5.EmergencyAlertOffCallback;
import app.emergency5.EmergencyAlertOffCompletion;
import account.response.ResponseResolver;
import app.data.entity.ThreadEntity;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ConversationMapper;
import app.platform.sdk.library.core.util.HeadsetManager;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import com.facebook.imagepipeline.nativecode.b_2;

/**
 * Coordinates the local side of emergency alerts: creating and sending the alert message, the
 * pending-mode validity timeout that later sends the alert OFF, handling incoming alerts, OFF and
 * acknowledgements, and notifying registered emergency listeners.
 */
public class EmergencyAlertManager {

    private static final String EMERGENCY_ALERT_MANAGER_TAG = "EmergencyAlertManager";
    /**
     * Single shared instance, created lazily by getInstance(); the validity timer lives on it, so
     * starting and stopping the timeout must go through the same instance.
     */
    public static EmergencyAlertManager instance;
    /**
     * Thread id of the last received emergency alert; the empty string means no received alert is
     * being tracked.
     */
    public static String currentThreadId = "";
    /**
     * Set only on the Timer path of the validity timeout; stopEmergencyAlertTimer uses whether it
     * is null to choose between cancelling this timer and cancelling the alarm.
     */
    public Timer validityTimer = null;

    /**
     * synchronized is used to guarantee the thread execute access method one at a time.
     */
    @NonNull
    public static EmergencyAlertManager getInstance() {
        // Creation is inside the lock, so concurrent first calls still produce a single instance.
        synchronized (EmergencyAlertManager.class) {
            if (instance == null) {
                instance = new EmergencyAlertManager();
            }
        }
        return instance;
    }

    /**
     * Forgets the thread of the emergency alert this device sent (the stored current thread id),
     * as when the server turns the emergency alert status OFF.
     */
    public void deleteEmergencyThreadId(@NonNull Context context) {
        EmergencyMessageSettings.putEmergencyMessageCurrentThreadId("");
    }

    /** The phones of the list without the ones carrying this international number. */
    private static ArrayList<PhoneItem> removeNumber(@Nullable List<PhoneItem> phones, @NonNull String internationalNumber) {
        ArrayList<PhoneItem> kept = new ArrayList<>();
        if (phones != null) {
            for (PhoneItem phone : phones) {
                if (phone != null && !internationalNumber.equals(phone.getInternationalNumber())) {
                    kept.add(phone);
                }
            }
        }
        return kept;
    }

    /**
     * The stored phones of these numbers (a thread's recipient ids), unknown numbers left out; as
     * ThreadDataProvider reads a thread's recipients.
     */
    private static List<PhoneItem> getPhoneItemsByNumbers(@Nullable List<?> numbers) {
        ArrayList<PhoneItem> phones = new ArrayList<>();
        if (numbers != null) {
            for (Object number : numbers) {
                PhoneItem phone = PhoneDataProvider.getInstance().getPhoneByNumber(String.valueOf(number));
                if (phone != null) {
                    phones.add(phone);
                }
            }
        }
        return phones;
    }

    /**
     * The contact groups of a thread's group contact ids (comma separated), unknown ids left out;
     * as ThreadDataProvider reads a thread's groups.
     */
    private static List<ContactItem> getContactsByIds(@NonNull Context context, @NonNull String groupContactIds) {
        ArrayList<ContactItem> contacts = new ArrayList<>();
        for (String contactId : groupContactIds.trim().split(",")) {
            ContactItem contact = ContactDataProvider.getInstance().getContactBySystemContactId(context, contactId);
            if (contact != null) {
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * The thread as its stored row (ThreadEntity, with the thread id as row id), the form the OFF
     * request's callback looks the thread up by.
     */
    @NonNull
    private static ThreadEntity toStoredThread(@NonNull ThreadItem thread) {
        ThreadEntity entity = ConversationMapper.INSTANCE.toThreadEntity(thread);
        entity.setId(entity.getPriority());
        return entity;
    }

    /**
     * A new emergency alert thread, not stored yet (the caller inserts it). It has the form
     * DradaVoTimerObserver builds inline for the man-down alert thread: dated now, owned, no draft
     * and no failure, one random uuid as thread uuid and group id, the recipient phones and contact
     * groups set by b_2.updateThreadRecipients as a group thread (type 2), alert state PENDING (1), this device's number
     * as alerter. What depends on the alert is what emergency4.EmergencyAlertProviderImpl gives an
     * alert of this type: the conversation name "<the type's title> <sender name>" (types 1-4; any
     * other type has no title), the alert type as emergency level, thread alert type 1.
     */
    @NonNull
    private static ThreadItem createEmergencyThread(@NonNull Context context, @Nullable List<PhoneItem> phoneRecipients,
                                                    @Nullable List<ContactItem> groupRecipients, @NonNull String senderName, int alertType) {
        String title = EmergencyMessageCreatorHelper.alertTitle(context, alertType);
        ThreadItem thread = new ThreadItem();
        thread._setDate(String.valueOf(System.currentTimeMillis()));
        thread._setFailedType(0);
        thread._setHasDraft(false);
        thread._setOwner(1);
        thread._setGroupName(title + " " + senderName);
        String threadUuid = UUID.randomUUID().toString();
        thread._setThreadUuid(threadUuid);
        thread._setGroupId(threadUuid);
        b_2.updateThreadRecipients(thread, phoneRecipients, groupRecipients, 2);
        thread._setEmergencyAlertState(1L);
        thread._setEmergencyAlertLevel(alertType);
        thread.setAlertType(1);
        PhoneItem alerterPhone = getCurrentPhoneItem(context);
        if (alerterPhone != null) {
            thread.setAlerterNumber(alerterPhone.getInternationalNumber());
        }
        return thread;
    }

    /** This device's own phone item: the account's phone number looked up among the phones. */
    @Nullable
    private static PhoneItem getCurrentPhoneItem(@NonNull Context context) {
        return STWContactManager.getInstance().getPhoneByNumber(context,
                STWAccountManager.getInstance().getAccountPhoneNumber(context));
    }

    /**
     * Check whether my own phone number is the only destination configured for the given alert type
     *
     * @param context   Application context
     * @param typeAlert 1 for emergency message, 2 for emergency call, 3 for ambient listening
     * @return True if the only destination is my own phone number, otherwise false
     */
    public static boolean isSelfTheOnlyDestination(@NonNull Context context, int typeAlert) {
        String emergencyAlertDestination;
        // Alert types 1, 2 and 3 read their recipients from message, call and ambient listening
        // settings; any other value is treated as having no destination.
        switch (typeAlert) {
            case 1:
                emergencyAlertDestination = EmergencyMessageSettings.getEmergencyMessageRecipients();
                break;
            case 2:
                emergencyAlertDestination = EmergencyCallSettings.getEmergencyCallRecipient();
                break;
            case 3:
                emergencyAlertDestination = EmergencyAmbientListeningSettings.getEmergencyAmbientListeningRecipient();
                break;
            default:
                emergencyAlertDestination = "";
        }

        // With no configured destination the answer is false rather than true, so an empty setting
        // never counts as "only me".
        if (StringUtils.isEmpty(emergencyAlertDestination)) {
            Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "imTheOnlyOneInEmergencyAlertDestinations"), "EMERGENCY",
                    "Emergency alert destination is null");
            return false;
        }

        Pair<ArrayList<Long>, ArrayList<String>> parsedRecipients = RecipientUtil.parseGroupIdAndRecipient(emergencyAlertDestination);
        Pair resolvedRecipients = RecipientUtil.retrieveGroupContactAndRecipient(SdkEnvironment.sdkState.context, parsedRecipients);
        List listContactItems = null;

        if (resolvedRecipients != null) {
            listContactItems = (List) resolvedRecipients.first;
        }

        // Any resolved contact means someone other than this phone is a recipient.
        if (listContactItems != null && listContactItems.size() > 0) { // there are contacts in the recipients
            return false;
        }

        List listPhoneItems = null;

        if (resolvedRecipients != null) {
            listPhoneItems = (List) resolvedRecipients.second;
        }

        if (listPhoneItems != null && listPhoneItems.size() > 1) { // there is more than one phone number in the recipients, not only mine
            return false;
        }

        // Exactly one phone number and no contacts is the only case that can return true; it must
        // match the current phone's international number, and a missing number on either side
        // gives false.
        if (listPhoneItems != null && listPhoneItems.size() == 1) { // there is only one phone number in the recipients

            PhoneItem myPhoneItem = getCurrentPhoneItem(context);

            PhoneItem phoneItem = (PhoneItem) listPhoneItems.get(0);
            String phoneNumberPhoneItem = phoneItem.getInternationalNumber();

            return myPhoneItem != null && phoneNumberPhoneItem != null
                    && myPhoneItem.getInternationalNumber() != null
                    && phoneNumberPhoneItem.equals(myPhoneItem.getInternationalNumber());

        }

        // Reached when the resolved recipients hold no contacts and no phone numbers.
        return false;
    }

    /**
     * Check if there is a pending Emergency Alert inside the Emergency thread
     * and, depending on the emergencyAlertPendingModeValidity, send the Emergency Alert Off
     * or start the timer again
     *
     * @param context Application context
     **/
    public void checkPendingEmergencyAlert(@NonNull Context context) {

        // Skip the check while the database migration has not finished; the flag defaults to true,
        // so a missing flag does not block the check.
        if (!LogHelper.getBoolean("MIGRATION_PROCESS_COMPLETED", true)) {
            Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "checkPendingEmergencyAlert"), "EMERGENCY", "abort task since database is upgrading");
            return;
        }

        // The thread id is bound as the query argument, and the same id is later passed to
        // sendEmergencyAlertOffForThread.
        String emergencyThreadId = EmergencyMessageSettings.getEmergencyMessageCurrentThreadId();

        // Query the local date and the group id of the last pending emergency message
        // The aliases match the names read back with getColumnIndex below, so changing one means
        // changing both.
        String[] columns = {" m.local_date AS local_date", " t.group_id AS group_id "};
        String[] selectionArgs = {emergencyThreadId};
        // Selects the newest matching message in a thread whose emergency_alert_state is 1,
        // ordered by server date, then server message id, then row id, so ties still resolve to a
        // single row.
        Cursor cursor = DatabaseProvider.getDatabase()
                .query(SupportSQLiteQueryBuilder.builder("messages m  INNER JOIN threads t  ON  m.ref_thread_id=t.thread_id AND  m.ref_thread_id=?")
                        .columns(columns)
                        .selection(" m.box_type != 1 AND  m.message_subtype = 2 AND  m.ref_attachment_id is null  AND  t.emergency_alert_state = 1",
                                selectionArgs)
                        .orderBy(" m.server_date DESC  , m.server_message_id DESC  , m._id DESC ")
                        .limit("1")
                        .create());

        Pair<String, String> localDate_generalGroupId;
        if (cursor == null) {
            Logger.d(Pair.create("LocalThreadDao", "queryEmergencyAlertThreadPending"), "THREAD|THREAD_DB_OPERATION",
                    "cursor thread id is null");
            localDate_generalGroupId = null;
        } else {
            String pendingLocalDate = null;
            String pendingGroupId = null;
            // An empty result leaves both values null; that case ends at the emptiness check below
            // rather than here.
            if (cursor.moveToNext()) {
                pendingLocalDate = cursor.getString(cursor.getColumnIndex("local_date"));
                pendingGroupId = cursor.getString(cursor.getColumnIndex("group_id"));
            }
            // The cursor is closed before any further work, so it does not stay open while the
            // alert OFF or the timer runs.
            cursor.close();
            localDate_generalGroupId = Pair.create(pendingLocalDate, pendingGroupId);
        }

        if (localDate_generalGroupId == null) {
            return;
        }

        String localDate = localDate_generalGroupId.first;
        String groupId = localDate_generalGroupId.second;
        Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "checkPendingEmergencyAlert"), "EMERGENCY", " localDate = " + localDate);
        Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "checkPendingEmergencyAlert"), "EMERGENCY", " groupId = " + groupId);

        // Both the creation date and the group id are needed; without either there is nothing to
        // expire.
        if (StringUtils.isEmpty(localDate) || StringUtils.isEmpty(groupId)) //there is no pending emergency alert, exit
        {
            return;
        }

        // The setting is in hours. It is cast to long before multiplying so the millisecond value
        // cannot overflow int; for example, 24 hours gives 24 * 60 * 60 * 1000 = 86,400,000 ms.
        final long emergencyAlertPendingModeValidity = (long) (EmergencyMessageSettings.getEmergencyMessagePendingModeValidity()) * 60 * 60 * 1000;
        Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "checkPendingEmergencyAlert"), "EMERGENCY", " emergencyAlertPendingModeValidity = " + emergencyAlertPendingModeValidity);
        // local_date is expected to hold epoch milliseconds; a non-numeric value makes parseLong
        // throw NumberFormatException.
        final long creationDateOfLastThreadPending = Long.parseLong(localDate);
        final long currentTimeMillis = System.currentTimeMillis();
        Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "checkPendingEmergencyAlert"), "EMERGENCY", " creationDateOfLastThreadPending = " + creationDateOfLastThreadPending);
        Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "checkPendingEmergencyAlert"), "EMERGENCY", " currentTimeMillis = " + currentTimeMillis);
        // The validity window is measured from the message's local creation time. Once creation
        // time plus validity is earlier than now, the alert has expired and OFF is sent right
        // away.
        if ((creationDateOfLastThreadPending + emergencyAlertPendingModeValidity) < currentTimeMillis) //need to send Emergency alert Off
        {
            Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "checkPendingEmergencyAlert"), "EMERGENCY", " need to send Emergency Alert Off");
            sendEmergencyAlertOffForThread(context, emergencyThreadId, null);
        } else // start Timer again
        {
            // Remaining time in the window. For example, a message created at 1,000,000 with a
            // validity of 3,600,000 ms, checked at 2,000,000, gives a delay of 2,600,000 ms.
            final long delayMillis = (creationDateOfLastThreadPending + emergencyAlertPendingModeValidity) - currentTimeMillis;
            Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "checkPendingEmergencyAlert"), "EMERGENCY", " send Emergency Alert Off after = " + delayMillis);
            startEmergencyAlertPendingModeValidityTimeOut(context, delayMillis);
        }
    }

    /**
     * Create a thread and a message, store them in database and then send the emergency message
     *
     * @param context  Application context
     * @param alertTypeInt integer representing the alert type
     * @param completionCallback : EmergencyAlertCompletionCallback,  might be null !
     */
    @Nullable
    public final String createAndSendNewEmergencyMessage(@NonNull Context context, int alertTypeInt, @Nullable EmergencyAlertCompletionCallback completionCallback) {
        String stringDestinations = EmergencyMessageSettings.getEmergencyMessageRecipients();

        // An empty recipients setting fails with error code 1 before any thread or message is
        // created.
        if (StringUtils.isEmpty(stringDestinations)) {
            Logger.w(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "createAndSendNewEmergencyMessage"), "EMERGENCY", "Emergency alert destination is null");
            if (completionCallback != null) {
                LogHelper.notifyError(
                        1,
                        "Emergency alert destinations is empty or null",
                        completionCallback);
            }

            return null;
        }

        Pair<ArrayList<Long>, ArrayList<String>> parsedRecipients = RecipientUtil.parseGroupIdAndRecipient(stringDestinations);

        Pair resolvedRecipients = RecipientUtil.retrieveGroupContactAndRecipient(SdkEnvironment.sdkState.context, parsedRecipients);

        ArrayList gaiaRecipients = null;
        if (resolvedRecipients != null && resolvedRecipients.first != null) {
            // The resolved lists are copied into new ArrayLists so the current phone number can be
            // removed from the copy below.
            gaiaRecipients = new ArrayList<>((Collection) resolvedRecipients.first);
        }

        ArrayList phoneRecipients = null;
        if (resolvedRecipients != null && resolvedRecipients.second != null) {
            phoneRecipients = new ArrayList<>((Collection) resolvedRecipients.second);
        }

        PhoneItem currentPhoneItem = getCurrentPhoneItem(context);

        // The sender label shown in the thread: the contact display name if a system contact
        // exists, otherwise the phone's display number.
        String displayNumber = "";
        if (currentPhoneItem != null) {
            ContactItem contactItem = STWContactManager.getInstance().getContactBySystemContactId(context, currentPhoneItem.getSystemContactId());
            if (contactItem != null) {
                displayNumber = STWContactManager.getInstance().getDisplayNameForContactItem(context, contactItem);
            } else {
                displayNumber = currentPhoneItem.getDisplayNumber();
            }
            if (currentPhoneItem.getInternationalNumber() != null) {
                // This phone's own number is removed from the phone recipients before the
                // emptiness check, so a setting that lists only this phone also fails with error
                // code 1.
                phoneRecipients = (ArrayList) removeNumber(phoneRecipients, currentPhoneItem.getInternationalNumber());
            }
        }

        // Both lists empty means nobody would receive the alert; nothing is stored and null is
        // returned.
        if ((phoneRecipients == null || phoneRecipients.isEmpty()) && (gaiaRecipients == null || gaiaRecipients.isEmpty())) {
            Logger.w(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "createAndSendNewEmergencyMessage"), "EMERGENCY", "Emergency alert destination is empty");
            if (completionCallback != null) {
                LogHelper.notifyError(
                        1,
                        "Emergency alert destinations is empty or null",
                        completionCallback);
            }

            return null;
        }

        // Add thread and their messages to default emergency group
        ThreadItem emergencyThreadItem = createEmergencyThread(context, phoneRecipients, gaiaRecipients, displayNumber != null ? displayNumber : "", alertTypeInt);

        //add this new thread
        if (ThreadDataProvider.getInstance().insertThread(context, emergencyThreadItem) <= 0) emergencyThreadItem = null;

        // If the thread insert fails, error code 2 is reported and no message is sent.
        if (emergencyThreadItem == null) {
            Logger.w(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "createAndSendNewEmergencyMessage"), "EMERGENCY", "Thread can not be created for current emergency conversation");
            if (completionCallback != null) {
                LogHelper.notifyError(
                        2,
                        "Thread can not be created for current emergency conversation",
                        completionCallback);
            }

            return null;
        }

        final String newThreadId = emergencyThreadItem.getId();

        Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "createAndSendNewEmergencyMessage"), "EMERGENCY", "New emergency thread added successfully");

        BaseMessage mgmMessage = EmergencyMessageCreatorHelper.constructEmergencyMessage(newThreadId, alertTypeInt);

        // The current thread id, the PENDING button state (1) and the listener notification are
        // set only when the inserted thread has an id.
        if (newThreadId != null) {
            mgmMessage._setThreadId(newThreadId);
            Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "createAndSendNewEmergencyMessage"), "EMERGENCY", "New emergency mgmMessage created successfully => send it");
            // Keep emergency message current thread id
            EmergencyMessageSettings.putEmergencyMessageCurrentThreadId(newThreadId);

            Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "createAndSendNewEmergencyMessage"), "EMERGENCY", "update emergency button state to PENDING");
            EmergencyMessageSettings.putEmergencyMessageButtonState(1);

            EmergencyEventBus.getInstance().dispatchEvent(new EmergencyEvents.EmergencyAlertEvents.EmergencyStateChanged(newThreadId, 1));

        }

        // Phone recipients exclude this phone's number; contact recipients are sent as resolved.
        SendRequestBuilder sendRequestBuilder = new SendRequestBuilder();
        sendRequestBuilder.message = mgmMessage;
        sendRequestBuilder.setRecipients(phoneRecipients, gaiaRecipients);
        SendMessageRequest sendRequest = sendRequestBuilder.build();

        new MessageSendTask(sendRequest).execute();

        //update emergency button notification
        ServiceManager2.updateNotification();
        // The validity timeout starts with the full window, in hours converted to ms, counted from
        // this send.
        startEmergencyAlertPendingModeValidityTimeOut(context, (long) EmergencyMessageSettings.getEmergencyMessagePendingModeValidity() * 60 * 60 * 1000); // delay in milliSecond

        // onSuccess is called once the send task has been started, not when delivery is confirmed.
        if (completionCallback != null) {
            completionCallback.onSuccess();
        }

        // Returns the new thread id, or null on any of the early failures above.
        return emergencyThreadItem.getId();
    }

    /**
     * Show the received emergency alert message
     *
     * @param baseMessage incoming received message
     */
    public void showReceivedEmergencyAlertMessage(@Nullable BaseMessage baseMessage) {
        // baseMessage is dereferenced right away despite the @Nullable annotation, so callers must
        // pass a non-null message.
        Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "showReceivedEmergencyAlertMessage"), "APPLICATION",
                "message " + baseMessage.getUuid());

        // The received alert's thread becomes the one whose acknowledgement and OFF are tracked.
        currentThreadId = baseMessage.getThreadId();

        baseMessage.getId();
        // Listeners are notified only when the message has a local id to pass them.
        if (baseMessage.getId() != null) {
            EmergencyEventBus registry = EmergencyEventBus.getInstance();
            String newMessageId = baseMessage.getId();
            // Notify all registered listeners and the bus subscribers (the received-alert notification)
            registry.dispatchEvent(new EmergencyEvents.EmergencyAlertEvents.EmergencyAlertReceived(Integer.parseInt(newMessageId)));
        }

    }

    /**
     * Method called when emergency alert off received
     *
     * @param baseMessage received message: ofsEmergencyAlert
     */
    public void handleEmergencyAlertOffReceived(BaseMessage baseMessage) {

        // Notify all registered listeners for emergency alert off received
        for (STWEmergencyListener listener : EmergencyEventBus.getInstance().getListeners()) {
            listener.onEmergencyAlertOffReceived(baseMessage);
        }

        // currentThreadId is cleared only when the OFF belongs to the tracked thread; an OFF for
        // another thread leaves it unchanged.
        if (StringUtils.areEqual(baseMessage.getThreadId(), currentThreadId)) {
            currentThreadId = "";
        }
    }

    /**
     * Called to notify that the emergency alert has been acknowledged.
     *
     * @param context
     * @param eaThreadId Thread identifier
     */
    public void onEmergencyAlertAcknowledgedReceived(Context context, String eaThreadId) {
        if (StringUtils.isEmpty(eaThreadId)) {
            Logger.w(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "onEmergencyAlertAcknowledgedReceived"), "EMERGENCY", "threadId is empty!");
            return;
        }

        // Notify all registered listeners for emergency alert acknowledged received
        if (eaThreadId.equals(currentThreadId)) {
            EmergencyEventBus.getInstance().dispatchEvent(new EmergencyEvents.EmergencyAlertEvents.EmergencyAcknowledged(currentThreadId));
            // After an acknowledgement, audio is released unless an emergency call is still
            // active.
            stopEmergencyCallIfNoneActive();
        }
    }

    /**
     * Create and send the emergency off message
     *
     * @param context                  Application context
     * @param offEmergencyAlertTime    ofsEmergencyAlert send time
     * @param emergencyRelatedThread   Emergency related thread
     * @param emergencyRelatedPhonesList Emergency related phone items
     * @param emergencyRelatedGaiaList Emergency related contacts
     * @param emergencyRelatedAlertType Alert type string, e.g. emergencyalert, dradavo or ambientlistening
     * @param emergencyRelatedAlerterNumber Emergency related sender
     */
    public void sendEmergencyAlertOff(@NonNull Context context,
                                      long offEmergencyAlertTime,
                                      @Nullable ThreadItem emergencyRelatedThread,
                                      @Nullable List<PhoneItem> emergencyRelatedPhonesList,
                                      @Nullable List<ContactItem> emergencyRelatedGaiaList,
                                      @NonNull String emergencyRelatedAlertType,
                                      @NonNull String emergencyRelatedAlerterNumber) {
        // Same as sendEmergencyAlertOffWithCallback, without a completion callback.
        this.sendEmergencyAlertOffWithCallback(context,
                offEmergencyAlertTime,
                emergencyRelatedThread,
                emergencyRelatedPhonesList,
                emergencyRelatedGaiaList,
                emergencyRelatedAlertType,
                emergencyRelatedAlerterNumber,
                null);
    }

    /**
     * Create and send the emergency off message
     *
     * @param context                  Application context
     * @param offEmergencyAlertTime             ofsEmergencyAlert send time
     * @param emergencyRelatedThread            Emergency related thread
     * @param emergencyRelatedPhonesList        Emergency related phone items
     * @param emergencyRelatedGaiaList          Emergency related contacts
     * @param emergencyRelatedAlertType         Alert type string, e.g. emergencyalert, dradavo or ambientlistening
     * @param emergencyRelatedAlerterNumber     Emergency related sender
     * @param completionCallback                EmergencyAlertCompletionCallback
     */
    public final void sendEmergencyAlertOffWithCallback(Context context,
                                                   long offEmergencyAlertTime,
                                                   ThreadItem emergencyRelatedThread,
                                                   List<PhoneItem> emergencyRelatedPhonesList,
                                                   List<ContactItem> emergencyRelatedGaiaList,
                                                   final String emergencyRelatedAlertType,
                                                   String emergencyRelatedAlerterNumber,
                                                   final EmergencyAlertCompletionCallback completionCallback) {

        // Check if there is an emergency thread into which sending EAOFF
        if (emergencyRelatedThread == null) {
            // A null thread fails with error code 3 before any state changes.
            Logger.w(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "sendEmergencyAlertOff"), "EMERGENCY", "Emergency related thread is null");
            if (completionCallback != null) {
                LogHelper.notifyError(
                        3,
                        "Cannot stop emergency alert : Emergency thread is null",
                        completionCallback);
            }

            return;
        }

        // Check if alert related thread status is OFF : do nothing
        ThreadItem threadItem = ThreadDataProvider.getInstance().getThreadById(emergencyRelatedThread.getId());
        // A thread already in state 4 (OFF) is not stopped again; error code 7 is reported.
        if (threadItem != null && (threadItem.getEmergencyAlertState() == 4L)) {
            Logger.w(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "sendEmergencyAlertOffRequest"), "EMERGENCY", "Ignore send emergency alert OFF, since the emergency alert related thread is already OFF");
            if (completionCallback != null) {
                LogHelper.notifyError(
                        7,
                        "Cannot stop emergency alert : The emergency alert is already OFF",
                        completionCallback);
            }

            return;
        }

        // The request is built now but sent only at the end, after the local state, the OFF
        // message and the listeners have been updated.
        EmergencyAlertOffSipRequest wsEmergencyAlertOffRequest = new EmergencyAlertOffSipRequest(context, emergencyRelatedThread.getGroupId(),
                ContactUtil.toRecipients(emergencyRelatedPhonesList, emergencyRelatedGaiaList),
                emergencyRelatedAlertType, emergencyRelatedAlerterNumber);

        // The answer of the request: on success, while the thread is still OFF, its OFF service
        // message takes the server date (emergency5.EmergencyAlertOffCallback, the standing
        // sender's callback); its result then goes to the completion callback.
        EmergencyAlertOffCallback wsEmergencyAlertOffCallBack = new EmergencyAlertOffCallback(toStoredThread(emergencyRelatedThread),
                new EmergencyAlertOffCompletion(completionCallback));

        // Check if alert related thread status is OFF : do nothing
        if (threadItem != null && (threadItem.getEmergencyAlertState() == 4L)) {
            Logger.w(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "sendEmergencyAlertOffRequest"), "EMERGENCY", "Ignore send emergency alert OFF, since the emergency alert related thread is already OFF");
            return;
        }

        // update emergency alert status for thread
        ContentValues threadValues = new ContentValues();
        // The thread is marked OFF (4) before the request is sent. The success handler depends on
        // this state to decide whether to update the server date, and a second call is rejected by
        // the check above.
        threadValues.put("emergency_alert_state", 4);
        ThreadDataProvider.getInstance().updateThread(SdkEnvironment.sdkState.context, emergencyRelatedThread, threadValues);

        String currentDate = String.valueOf(System.currentTimeMillis());
        // The server date starts from the current time, with System.currentTimeMillis() kept if
        // parsing fails.
        Date serverDate = DateUtil.parseDate(String.valueOf(new Date()));
        if (serverDate != null) {
            currentDate = String.valueOf(serverDate.getTime());
        }

        ServiceMessage ofsEmergencyAlert = new ServiceMessage();
        if (emergencyRelatedThread.getId() != null) {
            ofsEmergencyAlert._setThreadId(emergencyRelatedThread.getId());
        }
        // An offEmergencyAlertTime of 0 means "now".
        ofsEmergencyAlert._setLocalDate(offEmergencyAlertTime != 0L ? String.valueOf(offEmergencyAlertTime) : String.valueOf(System.currentTimeMillis()));
        ofsEmergencyAlert._setServerDate(currentDate);
        // The OFF notice is stored as an outgoing, already-read service message of type 21.
        ofsEmergencyAlert._setBoxType(2);
        ofsEmergencyAlert._setRead(true);
        ofsEmergencyAlert._setMessageType(21);
        ofsEmergencyAlert._setEmergencyAlertLevel(emergencyRelatedThread.getEmergencyAlertLevel());
        // Threads with alert type 4 mark the OFF message with subtype 4.
        if (emergencyRelatedThread.getAlertType() == 4) {
            ofsEmergencyAlert._setMessageSubType(4);
        }
        MessageDataProvider.getInstance().addMessage(SdkEnvironment.sdkState.context, ofsEmergencyAlert);

        Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "sendEmergencyAlertOff"), "EMERGENCY", "alertType = " + emergencyRelatedAlertType);
        Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "sendEmergencyAlertOff"), "EMERGENCY", "emergencyThread.getId() = " + emergencyRelatedThread.getId());
        // Effects due to emergency alert off
        if ("emergencyalert".equals(emergencyRelatedAlertType)) {
            // Update emergency button state
            EmergencyMessageSettings.putEmergencyMessageButtonState(0);

            EmergencyEventBus.getInstance().dispatchEvent(new EmergencyEvents.EmergencyAlertEvents.EmergencyStateChanged(emergencyRelatedThread.getId(), 0));

            // Reset emergency message current thread id
            String currentEmergencyMessageThreadId = EmergencyMessageSettings.getEmergencyMessageCurrentThreadId();
            Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "sendEmergencyAlertOff"), "EMERGENCY", "currentThreadId= " + currentEmergencyMessageThreadId);
            // The stored thread id is cleared only when it refers to this thread, so a newer
            // alert's id survives.
            if (!StringUtils.isEmpty(currentEmergencyMessageThreadId) && currentEmergencyMessageThreadId.equals(emergencyRelatedThread.getId())) {
                EmergencyMessageSettings.putEmergencyMessageCurrentThreadId("");
            }

            // Reset the emergency alert timer
            stopEmergencyAlertTimer(SdkEnvironment.sdkState.context);

        } else if ("ambientlistening".equals(emergencyRelatedAlertType)) {
            String currentThreadId = EmergencyAmbientListeningSettings.getEmergencyAmbientListeningThreadId();
            if (!StringUtils.isEmpty(currentThreadId)) {
                if (currentThreadId.equals(emergencyRelatedThread.getId())) {
                    EmergencyAmbientListeningSettings.putEmergencyAmbientListeningThreadId("");
                }
            }
        }

        // Notify all registered listeners for emergency alert off sent
        for (STWEmergencyListener listener : EmergencyEventBus.getInstance().getListeners()) {
            // Listeners receive the locally built OFF message before the network request is sent.
            listener.onEmergencyAlertOffSent(ofsEmergencyAlert);
        }

        // Update notification
        ServiceManager2.updateNotification();

        // The request (its group id is the thread's, given above), sent as
        // emergency4.EmergencyAlertOffSender sends it.
        RequestContext emergencyAlertOffRequestHolder = new RequestContext(wsEmergencyAlertOffRequest, wsEmergencyAlertOffCallBack, new ResponseResolver(0));
        // The request result comes back through the callback above; local state is already OFF
        // whatever that result is.
        SipManager.getInstance().addRequest(emergencyAlertOffRequestHolder);

    }


    /**
     * Sending the emergency off message
     * Find the related thread to get all the data required for EmergencyOff message
     *
     * @param context         Application context
     * @param emergencyThreadId Emergency thread identifier
     * @param callback          Callback used to notify the errors
     */
    public void sendEmergencyAlertOffForThread(@NonNull Context context, @Nullable String emergencyThreadId, @Nullable EmergencyAlertCompletionCallback callback) {
        // An empty id fails with error code 6.
        if (StringUtils.isEmpty(emergencyThreadId)) {
            if (callback != null) {
                LogHelper.notifyError(
                        6,
                        "Thread id is empty",
                        callback);
            }

            return;
        }

        ThreadItem emergencyThread = ThreadDataProvider.getInstance().getThreadById(emergencyThreadId);
        if (emergencyThread == null) {
            if (callback != null) {
                LogHelper.notifyError(
                        3,
                        "Cannot stop Emergency Alert : No emergency thread related to this id",
                        callback);
            }

            return;
        }

        Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "sendEmergencyAlertOffRequest"), "EMERGENCY", "send Emergency Alert Off in related thread with emergencyThreadId = " + emergencyThreadId);
        int alertThreadType = emergencyThread.getAlertType();
        Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "sendEmergencyAlertOffRequest"), "EMERGENCY", "send Emergency Alert Off in related thread with alertThreadType = " + alertThreadType);
        // Alert type 2 maps to "dradavo"; every other type, including ambient listening threads,
        // maps to "emergencyalert".
        String alertType = "emergencyalert";
        if (alertThreadType == 2) {
            alertType = "dradavo";
        }
        String emergencyRelatedAlerterNumber = emergencyThread.getAlerterNumber();

        // The group id is required by the OFF request; without it, error code 4 is reported.
        if (StringUtils.isEmpty(emergencyThread.getGroupId())) {
            Logger.w(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "sendEmergencyAlertOffRequest"), "EMERGENCY", "Emergency related groupId is empty");
            if (callback != null) {
                LogHelper.notifyError(
                        4,
                        "Cannot stop Emergency Alert : No emergency thread related to this id",
                        callback);
            }

            return;
        }

        String emergencyRelatedRecipientIds = emergencyThread.getRecipientIds();

        // Get Phone items and the Recipient Ids
        List recipientIdList = null;
        if (emergencyRelatedRecipientIds != null) {
            // Recipient ids are stored space separated; a null value passes a null list to the
            // lookup.
            recipientIdList = StringUtils.split(emergencyRelatedRecipientIds, " ");
        }

        List<PhoneItem> emergencyRelatedPhonesList = getPhoneItemsByNumbers(recipientIdList);

        String emergencyRelatedGroupMemberUri = emergencyThread.getGroupContactIds();

        List<ContactItem> emergencyRelatedGaiaList = null;
        if (emergencyRelatedGroupMemberUri != null) {
            emergencyRelatedGaiaList = getContactsByIds(context, emergencyRelatedGroupMemberUri);
        }

        // Get my phone item to remove it from recipients
        PhoneItem currentPhoneItem = getCurrentPhoneItem(context);
        Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "sendEmergencyAlertOffRequest"), "EMERGENCY", "Remove my phone number from recipients");
        // This phone's own number is removed so the OFF is not addressed to this phone.
        if (currentPhoneItem != null && currentPhoneItem.getInternationalNumber() != null) {
            emergencyRelatedPhonesList = removeNumber(emergencyRelatedPhonesList, currentPhoneItem.getInternationalNumber());
        }

        sendEmergencyAlertOffWithCallback(context,
                System.currentTimeMillis(),
                emergencyThread,
                emergencyRelatedPhonesList,
                emergencyRelatedGaiaList,
                alertType,
                emergencyRelatedAlerterNumber,
                callback);

        // The timeout is stopped here as well, covering alert types other than "emergencyalert",
        // which do not stop it themselves.
        stopEmergencyAlertTimer(context);
    }

    /**
     * This timer is used to send emergencyAlertOff after a custom validity period
     *
     * @param context       Application context
     * @param emergencyDelay Emergency alert delay defined in milliseconds
     */
    public final void startEmergencyAlertPendingModeValidityTimeOut(Context context, long emergencyDelay) {
        Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "startEmergencyAlertPendingModeValidityTimeOut"), "EMERGENCY", "emergencyAlertPendingModeValidity = " + emergencyDelay + " millSecond");

        // A Timer is used only when the device is idle and whitelisted, with a wake lock held
        // until the task runs or the timer is stopped; in every other case an AlarmManager alarm
        // is set.
        if (CommonUtil.isDeviceIdleMode2(context) && CommonUtil.isIgnoringBatteryOptimizations2(context)) {
            // We can use Timer
            Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "startEmergencyAlertPendingModeValidityTimeOut"), "EMERGENCY", "device marshmallow or above in Idle mode and whiteListed : acquire wakeLock and use timer");
            // Any earlier timer is cancelled first, so only one validity timeout is pending at a
            // time.
            if (validityTimer != null) {
                validityTimer.cancel();
                validityTimer.purge();
                validityTimer = null;
            }
            WakeLockManager.getInstance(context).acquire(TaskType.EmergencyAlert);
            validityTimer = new Timer();
            validityTimer.schedule(new ValidityTimeoutTask(context), emergencyDelay);
        } else {
            // device < Marshmallow or device not in Idle mode or not in WhiteListed. We will use Alarm
            Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "startEmergencyAlertPendingModeValidityTimeOut"), "EMERGENCY", "device below Marshmallow or device not in Idle mode or not whiteListed : use alarm");
            Intent emergencyIntent = new Intent(context, EmergencyAlertReceiver.class);
            // Request code 1792 and the same receiver intent must match the ones in
            // stopEmergencyAlertTimer, or cancel() would not find this alarm.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 1792, emergencyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // If the alarm service is unavailable, no timeout is scheduled at all.
            if (am != null) {
                CommonUtil.setElapsedRealtimeAlarm(am, emergencyDelay, broadcast);
            }
        }
    }

    /**
     * Release the audio if no emergency call is in progress
     */
    public final void stopEmergencyCallIfNoneActive() {
        // Audio is released only if none of the registered calls is an emergency call.
        List<STWVCall> allCalls = STWCallManager.getInstance().getAllCalls();

        STWVCall activeCall = null;
        if (allCalls != null && allCalls.size() > 0) {
            for (STWVCall call : allCalls) {
                Parameters somCallParameters = call.getParameters();
                if (somCallParameters != null && somCallParameters.isEmergencyCall()) {
                    activeCall = call;
                    break;
                }
            }
        }

        if (activeCall == null) {
            HeadsetManager.INSTANCE.releaseAudio();
        }
    }

    /**
     * Cancels whichever mechanism is expected to be pending: the timer if one exists, otherwise
     * the alarm. The wake lock is released in both cases.
     */
    public void stopEmergencyAlertTimer(@NonNull Context context) {
        Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "stopEmergencyAlertTimer"), "EMERGENCY", "Stopping EmergencyAlertPendingModeValidity TimeOut...");
        // When a timer exists, the alarm is not cancelled in the same call.
        if (validityTimer != null) {
            Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "stopEmergencyAlertTimer"), "EMERGENCY", "EmergencyAlertPendingModeValidityTimer is not null -> cancel timer");
            validityTimer.cancel();
            validityTimer.purge();
            validityTimer = null;
        } else {
            Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "stopEmergencyAlertTimer"), "EMERGENCY", "EmergencyAlertPendingModeValidityTimer is null -> cancel alarm");
            Intent emergencyIntent = new Intent(context, EmergencyAlertReceiver.class);
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 1792, emergencyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                am.cancel(broadcast);
            }
        }
        Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "stopEmergencyAlertTimer"), "EMERGENCY", "release wakeLock");
        WakeLockManager.getInstance(context).release(TaskType.EmergencyAlert);
    }

    public enum EmergencyAlertStatusEnum {

        /**
         * Each constant pairs a label with the integer returned by getValue().
         */
        OFF("OFF", 0),
        STANDARD("STANDARD", 1),
        CUSTOM("CUSTOM", 2);

        private String name;
        private int value;

        EmergencyAlertStatusEnum(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Runs when the Timer-based validity timeout fires. It releases the wake lock taken when the
     * timer was scheduled and sends the same broadcast the alarm path would deliver.
     */
    public static class ValidityTimeoutTask extends TimerTask {
        public Context context;

        public ValidityTimeoutTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            Logger.d(Pair.create(EMERGENCY_ALERT_MANAGER_TAG, "EmergencyAlertPendingModeValidityTask"), "EMERGENCY", "EmergencyAlertPendingModeValidityTask run : release wakeLock and  send broadcast...");
            WakeLockManager.getInstance(context).release(TaskType.EmergencyAlert);
            Intent intent = new Intent(context, EmergencyAlertReceiver.class);
            // The broadcast is limited to receivers holding the helper's broadcast permission.
            context.sendBroadcast(intent, CommonUtil.getMessagesAction());
        }
    }
}

/*
 * Gives app code one entry point for conversations and messages through a lazily created
 * singleton. Reads build QueryBuilder selections over the threads, messages and attachments
 * tables, usually wrap the cursor in CachedItemsCursor so rows resolve through the providers'
 * caches, and close it once the items are extracted. Write operations test their preconditions one
 * by one, report the first failure through OperationErrors or CompletionErrors with a numeric
 * code, and only then hand work to MessagingManager or to a task on the shared ExecutorHolder
 * executor. Observer methods edit MessagingManager's shared per-conversation map and its single
 * listener field.
 */
package com.dormeren.smartms.lib.core.api.messaging;

import app.util.ListUtils;
import account.AccountManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;


import com.facebook.imagepipeline.nativecode.b_2;
import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper;
import com.dormeren.smartms.lib.core.api.messaging.item.MessageDeliveryReport;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.MessageDelivery;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;
import com.dormeren.smartms.lib.core.data.provider.MessageDeliveryDataProvider;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.provider.CachedItemsCursor;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.core.data.sync.item.IntPreferenceWriter;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.core.service.ReadReceiptCallback;
import com.dormeren.smartms.lib.core.service.SearchContactManager;
import com.dormeren.smartms.lib.logger.Logger;


import config.AppResources;

import app.contact4.ContactManager;

import core.CoreConfig;
import core.SdkEnvironment;

import app.contacts.LocalDao;

import app.db2.DatabaseManager;
import scheduler.TaskScheduler;
import scheduler.TaskSchedulerHolder;

import database.DatabaseProvider;

import app.timer.ExecutorHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

import messaging.ConversationCreationRequest;
import app.messaging3.MessageReadConfirmationCallback;
import app.messaging3.MessagingManager;

import app.messaging.read.AcknowledgeMessageTask;
import app.messaging.read.CloseConversationTask;
import app.messaging.read.CreateConversationTask;
import app.messaging.read.DeleteConversationTask;
import app.messaging.read.DeleteMessageTask;
import app.messaging.read.GroupUpdateTask;
import app.messaging.read.InviteParticipantsTask;
import app.messaging.read.LeaveGroupTask;
import app.messaging.read.MarkMessagesReadTask;
import app.messaging.read.MarkThreadMessagesReadTask;
import app.messaging.read.GroupMembersAddTask;
import app.messaging.read.ThreadTask;

import device2.NetworkManager;
import device2.NetworkStatus;

import app.di.PreferenceStore;



import app.sip.RequestContext;

import app.sip.SipManager;
import account.response.ResponseResolver;

import app.sip.request.SettingsMessageRequest;

import database.QueryBuilder;
import androidx.sqlite.db.SupportSQLiteDatabase;


import app.contacts4.OrganizationLockManager;
import app.contacts4.SystemSyncTask;

import app.util.StringUtils;

import app.media.CommonUtil;
import app.media.RecipientUtil;
import app.media.StringUtil;

public class STWMessagingManager {
    /**
     * Single shared instance; it stays null until the first getInstance call and is assigned
     * nowhere else in this class.
     */
    private static STWMessagingManager mInstance;

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private STWMessagingManager() {
    }

    /**
     * Synchronized on the class so two threads making the first call at the same time cannot each
     * build an instance; later calls just return the stored one.
     */
    public static synchronized STWMessagingManager getInstance() {
        if (mInstance == null)
            mInstance = new STWMessagingManager();

        return mInstance;
    }

    /**
     * Admin promotion for one number with a caller-chosen audit flag. A blank number fails with
     * code 5 before the conversation is even looked up; otherwise the number becomes a one-element
     * list and every conversation, admin and membership rule is applied by assignNewRegularAdmins.
     */
    public void assignNewRegularAdmin(Context context, String conversationId, String phoneNumber, boolean sendAuditTrail, STWOperationCallback<MessagingError> callback) {
        if (StringUtil.isBlank(phoneNumber)) {
            if (callback != null)
                OperationErrors.notifyError(5, "phoneNumber is empty", callback);
            return;
        }

        List<String> phoneList = new ArrayList<>();
        phoneList.add(phoneNumber);

        assignNewRegularAdmins(context, conversationId, phoneList, sendAuditTrail, callback);
    }

    /**
     * Same as the overload above but forwards sendAuditTrail as false, matching the four-argument
     * list overload near the end of the class.
     */
    public void assignNewRegularAdmin(Context context, String conversationId, String phoneNumber, STWOperationCallback<MessagingError> callback) {
        if (StringUtil.isBlank(phoneNumber)) {
            if (callback != null)
                OperationErrors.notifyError(5, "phoneNumber is empty", callback);
            return;
        }

        List<String> phoneList = new ArrayList<>();
        phoneList.add(phoneNumber);

        assignNewRegularAdmins(context, conversationId, phoneList, false, callback);
    }

    /**
     * Promotes a batch of members to regular admins. Checks run in this order and the first
     * failure ends the call: non-blank conversation id (3), non-empty phone list (5), conversation
     * exists (3), thread type 2 and active group (26), admin-managed group (26), caller is admin
     * (26), members present (26), then the per-phone checks. The batch is all-or-nothing: one
     * rejected number means no number is promoted and no task is queued.
     */
    public void assignNewRegularAdmins(Context context, String conversationId, List<String> phones, boolean sendAuditTrail, STWOperationCallback<MessagingError> callback) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        if (StringUtil.isBlank(conversationId)) {
            if (callback != null)
                OperationErrors.notifyError(3, "Conversation id is empty", callback);
            return;
        }

        if (!CommonUtil.isNotEmpty(phones)) {
            if (callback != null)
                OperationErrors.notifyError(5, "member list is empty", callback);
            return;
        }

        ThreadItem threadItem = MessagingManager.getThreadItem(conversationId);
        if (threadItem == null) {
            if (callback != null)
                OperationErrors.notifyError(3, "Conversation not found", callback);
            return;
        }

        if (threadItem.getThreadType() != 2 || !threadItem.isActiveGroup()) {
            if (callback != null)
                OperationErrors.notifyError(26, "You are not allowed to assign a member as administrator from a none group , inactive or closed conversation", callback);
            return;
        }

        if (!MessagingManager.isAdminManagedGroup(conversationId)) {
            if (callback != null)
                OperationErrors.notifyError(26, "You are not allowed to assign a member as administrator in this conversation", callback);
            return;
        }

        if (!MessagingManager.isCurrentUserAdmin(context, conversationId)) {
            if (callback != null)
                OperationErrors.notifyError(26, "You are not allowed to assign a member as administrator from this conversation", callback);
            return;
        }

        // Admins are left out of this list, so a number that already belongs to an admin fails the
        // membership test in the loop and rejects the whole batch.
        List<PhoneItem> currentMembers = MessagingManager.getGroupMembersExcludingAdmin(context, conversationId);
        if (currentMembers == null) {
            if (callback != null)
                OperationErrors.notifyError(26, "There is no members exist in this conversation", callback);
            return;
        }

        // Example: phones [A, B] where A is a plain member and B an admin: A passes both tests, B
        // is not in currentMembers, the loop returns with code 26 and A is not promoted either.
        for (String phone : phones) {
            if (!RecipientUtil.isPhoneInList(phone, new ArrayList<>(currentMembers))) {
                if (callback != null)
                    OperationErrors.notifyError(26, "Some phone numbers are admins or not part of this conversation", callback);
                return;
            }

            PhoneItem phoneItem = PhoneDataProvider.getInstance().getPhoneByNumber(phone);
            // Beyond membership, each number must map to a stored PhoneItem that is pushed from
            // the server or has mgm type 1; the same eligibility test guards
            // removeUserFromGroupConversation and decides hasServerMembers in handleDraftMessage.
            if (phoneItem == null || (!phoneItem.isPushedFromServer() && phoneItem.getMgmType() != 1)) {
                if (callback != null)
                    OperationErrors.notifyError(26, "You are not allowed to define these members as admins", callback);
                return;
            }
        }

        // Reached only when every number passed; the task receives the original list, the true
        // flag and sendAuditTrail, and the callback is handed to it for the outcome.
        ExecutorHolder.executor.execute(new GroupUpdateTask(conversationId, phones, true, sendAuditTrail, callback));
    }


    /**
     * Renames an active group conversation off the calling thread. The transmit gate is checked
     * last, so a local validation error is reported first even when transmission is blocked.
     */
    public void changeGroupName(final Context context, String conversationId, final String newName, final STWOperationCallback<MessagingError> callback) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        if (StringUtil.isBlank(conversationId)) {
            if (callback != null)
                OperationErrors.notifyError(3, "Conversation id is empty", callback);
            return;
        }

        ThreadItem threadItem = MessagingManager.getThreadItem(conversationId);
        // A missing thread, a thread type other than 2 and an inactive group all share code 3
        // here, whereas the admin methods split them into codes 3 and 26.
        if (threadItem == null || threadItem.getThreadType() != 2 || !threadItem.isActiveGroup()) {
            if (callback != null)
                OperationErrors.notifyError(3, "Conversation not found or is inactive or closed", callback);
            return;
        }

        // Admin rights matter only in admin-managed groups; in any other group every participant
        // passes this test.
        if (MessagingManager.isAdminManagedGroup(conversationId) && !MessagingManager.isCurrentUserAdmin(context, conversationId)) {
            if (callback != null)
                OperationErrors.notifyError(26, "You are not allowed to change the conversation name", callback);
            return;
        }

        // Broadcast group calls refuse renaming even for an admin, because this test runs after
        // the admin test and does not depend on it.
        if (threadItem.isBroadcastGroupCall()) {
            if (callback != null)
                OperationErrors.notifyError(26, "You are not allowed to change the conversation name", callback);
            return;
        }

        // String.equals is case-sensitive, so renaming "Team" to "team" is accepted while "Team"
        // to "Team" fails with code 10.
        if (StringUtil.isBlank(newName) || newName.equals(threadItem.getGroupName())) {
            if (callback != null)
                OperationErrors.notifyError(10, "Group name is empty or it is the same as the old name", callback);
            return;
        }

        if (!MessagingManager.isTransmitAllowed(conversationId, null, null)) {
            Logger.w(Pair.create("MessagingManager", "changeGroupName"), "EMERGENCY", "not allow to transmit");
            if (callback != null)
                OperationErrors.notifyError(30, " contact group not allowed to transmit", callback);
            return;
        }

        // Uses the ThreadTask constructor that takes a thread item and a new name;
        // sendVoiceMessagePlayed uses the one that takes a message id.
        ExecutorHolder.executor.execute(new ThreadTask(context, threadItem, newName, callback));
    }

    /**
     * Closes an admin-managed group conversation with the same check order as
     * assignNewRegularAdmins up to the admin test. The thread's active VoIP session is stopped on
     * the calling thread before the close task is queued.
     */
    @Deprecated
    public void closeConversation(Context context, String conversationId, STWOperationCallback<MessagingError> callback) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        if (StringUtil.isBlank(conversationId)) {
            if (callback != null)
                OperationErrors.notifyError(3, "Conversation id is empty", callback);
            return;
        }
        ThreadItem threadToBeClosed = MessagingManager.getThreadItem(conversationId);
        if (threadToBeClosed == null) {
            if (callback != null)
                OperationErrors.notifyError(3, "Conversation not found", callback);
            return;
        }
        if (threadToBeClosed.getThreadType() != 2 || !threadToBeClosed.isActiveGroup()) {
            if (callback != null)
                OperationErrors.notifyError(26, "Cannot close this conversation", callback);
            return;
        }
        if (!MessagingManager.isAdminManagedGroup(conversationId)) {
            if (callback != null)
                OperationErrors.notifyError(26, "You are not allowed to close this conversation", callback);
            return;
        }
        if (!MessagingManager.isCurrentUserAdmin(context, conversationId)) {
            if (callback != null)
                OperationErrors.notifyError(26, "You are not allowed to close this conversation", callback);
            return;
        }

        VoipSessionItem voipSessionItem = STWCallManager.getInstance().getActiveVoipSessionByThreadId(context, conversationId);
        // A session without an id is skipped; otherwise stopCall receives whatever getCallWithID
        // returns for that id.
        if (voipSessionItem != null && voipSessionItem.getSessionId() != null) {
            STWVCall call = STWCallManager.getInstance().getCallWithID(voipSessionItem.getSessionId());
            STWCallManager.getInstance().stopCall(context, call);
        }
        ExecutorHolder.executor.execute(new CloseConversationTask(context, threadToBeClosed, callback));
    }

    /**
     * Only the id is validated here; whether the message exists is left to AcknowledgeMessageTask.
     */
    public void confirmAckMessageReception(Context context, String messageId, STWOperationCallback<MessagingError> callback) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        if (StringUtil.isBlank(messageId)) {
            if (callback != null)
                OperationErrors.notifyError(2, "Message id is empty", callback);
            return;
        }
        ExecutorHolder.executor.execute(new AcknowledgeMessageTask(context, messageId, callback));
    }


    /**
     * Validates recipients and name, resolves the strings into group contacts and phones, and
     * queues CreateConversationTask. Errors go straight to callback.onError as a new
     * MessagingError instead of through OperationErrors.
     */
    public void createConversation(String[] recipients, int threadType, String threadName, boolean alertType, CreateConversationCallback callback) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        SearchContactManager searchContactManager = SearchContactManager.getInstance();
        CoreConfig sdkState = SdkEnvironment.sdkState;
        // This runs before the null and empty test below, so the search-contact update is made
        // with the raw array even for requests that are then rejected.
        SearchContactManager.handleAddSearchContact(sdkState.context, recipients);
        if (recipients == null || recipients.length == 0) {
            if (callback != null)
                callback.onError(new MessagingError(5, "Users and/or groups are null or empty"));
            return;
        }
        // Thread types 1 and 2 need a non-blank name (code 4); other thread types may be created
        // without one.
        if (threadType == 2 || threadType == 1)
            if (StringUtil.isBlank(threadName)) {
                if (callback != null)
                    callback.onError(new MessagingError(4, "Could not create a conversation with an empty name!"));
                return;
            }

        // The recipients are joined with commas, e.g. {"a", "b"} becomes "a,b", parsed into a
        // pair, then resolved against stored contacts into (group contacts, phones), matching the
        // casts below.
        Pair itemsPair = app.util.RecipientUtil.parseGroupIdAndRecipient(recipients == null ? null : android.text.TextUtils.join(",", recipients));
        Pair resolvedItem = app.util.RecipientUtil.retrieveGroupContactAndRecipient(sdkState.context, itemsPair);

        if (resolvedItem == null) {
            if (callback != null)
                callback.onError(new MessagingError(5, "Users and/or groups are null or empty"));
            return;
        }

        List<ContactItem> contactRecipientList = (List<ContactItem>) resolvedItem.first;
        List<PhoneItem> phoneRecipientList = (List<PhoneItem>) resolvedItem.second;

        // The transmit gate receives the resolved lists and no thread id, because the conversation
        // does not exist yet.
        if (!MessagingManager.isTransmitAllowed(null, phoneRecipientList, contactRecipientList)) {
            Logger.w(Pair.create("MessagingManager", "createConversation"), "EMERGENCY", "not allow to transmit");
            if (callback != null)
                callback.onError(new MessagingError(30, " contact group not allowed to transmit"));
            return;
        }

        // For thread type 2 without group contacts the current user's own phone is removed from a
        // copy of the phone list; if nothing remains, e.g. the only recipient is the user, the
        // call fails with code 28. Working on a copy keeps phoneRecipientList intact for the
        // request.
        if (threadType == 2) {
            if (!CommonUtil.isNotEmpty(contactRecipientList)) {
                PhoneItem currentPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(sdkState.context);
                List<PhoneItem> phoneItems = ListUtils.copyList(phoneRecipientList);
                phoneItems.remove(currentPhone);
                if (!CommonUtil.isNotEmpty(phoneItems)) {
                    if (callback != null) {
                        callback.onError(new MessagingError(28, "Users and/or groups are null or empty"));
                    }
                    return;
                }

            }
        }

        // The request is built from the resolved lists rather than the raw recipient strings,
        // together with name, type and alert flag.
        ConversationCreationRequest request = new ConversationCreationRequest(phoneRecipientList, contactRecipientList, threadName, threadType, alertType);
        ExecutorHolder.executor.execute(new CreateConversationTask(request, callback));
    }

    /**
     * Inserts the given thread straight into storage on the calling thread, without any of the
     * checks the other create methods apply.
     */
    public void createNewConversation(Context context, ThreadItem threadItem) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        ThreadDataProvider threadDataProvider = ThreadDataProvider.getInstance();
        threadDataProvider.insertThread(context, threadItem);
    }

    /**
     * Wraps the single thread in a mutable ArrayList, which deleteConversations needs because it
     * appends to the list it receives.
     */
    @Deprecated
    public void deleteConversation(Context context, ThreadItem threadItem, STWOperationCallback<MessagingError> callback) {
        List<ThreadItem> list = new ArrayList<>();
        list.add(threadItem);

        deleteConversations(context, list, callback);
    }

    /**
     * Deletes the given threads together with every hidden thread whose emergency_alert_state is
     * neither 1 nor 3, through one DeleteConversationTask. An empty input is rejected with code 3
     * before the hidden threads are queried.
     */
    @Deprecated
    public void deleteConversations(Context context, List<ThreadItem> threads, final STWOperationCallback<MessagingError> callback) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        if (!CommonUtil.isNotEmpty(threads)) {
            if (callback != null)
                OperationErrors.notifyError(3, "there is no conversation to delete", callback);
            return;
        }

        ThreadDataProvider threadDataProvider = ThreadDataProvider.getInstance();
        SupportSQLiteDatabase database = DatabaseManager.getDatabase();
        QueryBuilder queryBuilder = new QueryBuilder("threads as thread");
        queryBuilder.columns = LocalDao.threadColumns;
        // The emergency_alert_state filter is the same one getDeletableConversationCount uses, so
        // both leave states 1 and 3 out.
        queryBuilder.selection = " thread.hidden = 1 and emergency_alert_state != 3 and emergency_alert_state != 1";
        queryBuilder.selectionArgs = null;
        queryBuilder.orderBy = "thread.date desc";
        Cursor cursor = database.query(queryBuilder.build());
        // Keyed by thread_id so rows already present in threadCache map to their cached ThreadItem
        // objects.
        CachedItemsCursor providerCursor = new CachedItemsCursor(cursor, threadDataProvider.threadCache, "thread_id");
        List<ThreadItem> itemList = MessagingManager.toThreadItemList(providerCursor);

        // Closed only after toThreadItemList has read every row, since the list is built from the
        // open cursor.
        providerCursor.cursor.close();

        // The caller's list is extended in place and handed to the task, so it must be mutable and
        // the caller sees the added hidden threads afterwards.
        threads.addAll(itemList);
        ExecutorHolder.executor.execute(new DeleteConversationTask(context, threads, callback));
    }


    /**
     * Deletes one message after checking the id (2), that the message exists (2) and the transmit
     * gate for the message's own thread (30).
     */
    public void deleteMessage(Context context, String messageId, final STWOperationCallback<MessagingError> callback) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        if (StringUtil.isBlank(messageId)) {
            if (callback != null)
                OperationErrors.notifyError(2, "Message Id is empty !", callback);
            return;
        }

        BaseMessage message = MessagingManager.getMessage(messageId);
        if (message == null) {
            if (callback != null)
                OperationErrors.notifyError(2, "Message not found !", callback);
            return;
        }

        if (!MessagingManager.isTransmitAllowed(message.getThreadId(), null, null)) {
            Logger.w(Pair.create("MessagingManager", "deleteMessages"), "EMERGENCY", "not allow to transmit");
            if (callback != null)
                OperationErrors.notifyError(30, " contact group not allowed to transmit", callback);
            return;
        }

        ExecutorHolder.executor.execute(new DeleteMessageTask(context, message, callback));
    }


    /**
     * Asks the server to switch read receipts on or off; nothing is written locally here and the
     * outcome returns through the SIP request's callbacks. Accounts that may not modify settings
     * get code 31 and no request is sent.
     */
    public void enableMessageReadConfirmation(Context context, boolean enable, STWOperationCallback<MessagingError> cb) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        boolean isSettingsModificationAllowed = app.account.AccountManager.INSTANCE.isSettingsModificationAllowed(context);
        if (!isSettingsModificationAllowed) {
            Logger.w(Pair.create("MessagingManager", "enableMessageReadConfirmation"), "SETTINGS|SETTINGS_USER", "Settings modification is not allowed");
            if (cb != null)
                OperationErrors.notifyError(31, "User not allowed to change this settings.", cb);
            return;
        }
        Logger.i(Pair.create("MessagingManager", "enableMessageReadConfirmation"), "SETTINGS|SETTINGS_USER", " send Change Read Confirmation message");
        // The callbacks are nested: ReadReceiptCallback holds the requested value and this
        // MessageReadConfirmationCallback, which wraps the caller's callback.
        MessageReadConfirmationCallback confirmationCallback = new MessageReadConfirmationCallback(cb);
        Logger.d(Pair.create("SmartMSSettingsManager", "requestSipToChangeReadReceiptStatus"), "MESSAGE_SYNC_WITH_BACKEND",
                ConfigurationTextHelper.translate("send request to change ReadReceiptStatus to value = ", enable));
        ReadReceiptCallback readReceiptCallback = new ReadReceiptCallback(enable, confirmationCallback);
        // The settings request carries a single entry, read_receipt_status_key mapped to the
        // boolean enable.
        HashMap settingValues = new HashMap<>();
        settingValues.put("read_receipt_status_key", enable);
        SettingsMessageRequest request = new SettingsMessageRequest(SdkEnvironment.sdkState.context, settingValues);
        SipManager.getInstance().addRequest(new RequestContext(request, readReceiptCallback, new ResponseResolver(false)));
    }


    /**
     * Schedules SystemSyncTask on the shared TaskScheduler under the name StorageSettingTask; it
     * takes no callback and reports nothing back to the caller.
     */
    @Deprecated
    public void enableMessagesAutoDeletionTask() {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        OrganizationLockManager systemSyncManager = OrganizationLockManager.getInstance();
        Context context = SdkEnvironment.sdkState.context;
        Logger.i(Pair.create("SystemSyncManager", "deleteMessagePeriodically"), "MESSAGE", "First provisioning copy data");
        TaskScheduler scheduler;
        // Locking DatabaseManager.class makes the lazy creation of the shared scheduler happen
        // once even when several threads reach this block together.
        synchronized (DatabaseManager.class) {
            if (TaskSchedulerHolder.instance == null) {
                TaskSchedulerHolder.instance = new TaskScheduler();
            }
            scheduler = TaskSchedulerHolder.instance;
        }
        scheduler.schedule(1, 1000L, 0L, new SystemSyncTask(systemSyncManager, context, 0), "StorageSettingTask");
    }


    /**
     * Forwards messages into an existing conversation. Blank thread id (3), empty id list (2),
     * missing thread (3) and a blocked transmit gate (30) are reported through CompletionErrors;
     * the recipient-based overload near the end of the class forwards without a thread.
     */
    public void forwardMessages(Context context, String threadId, List<String> messageIds, CompletionCallback callback) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        if (StringUtil.isBlank(threadId)) {
            if (callback != null) {
                CompletionErrors.notifyError(3, "conversation id null", callback);
            }
            return;
        }

        if (!CommonUtil.isNotEmpty(messageIds)) {
            if (callback != null) {
                CompletionErrors.notifyError(2, "no messages to forward", callback);
            }
            return;
        }

        ThreadItem threadItem = MessagingManager.getThreadItem(threadId);
        if (threadItem == null) {
            if (callback != null) {
                CompletionErrors.notifyError(3, "conversation not found", callback);
            }
            return;
        }

        if (!MessagingManager.isTransmitAllowed(threadId, null, null)) {
            Logger.w(Pair.create("MessagingManager", "forwardMessages"), "EMERGENCY", "not allow to transmit");
            if (callback != null)
                CompletionErrors.notifyError(30, " contact group not allowed to transmit", callback);
            return;
        }

        // The thread item is passed and the recipients slot is null, the reverse of the
        // recipient-based overload.
        messagingManager.forwardMessages(context, threadItem, messageIds, 0, null, 0, "", callback);
    }


    /**
     * Returns null at the first missing piece: blank id, unknown thread or blank admin initiator;
     * otherwise the result of getPhoneByNumber for the initiator's number.
     */
    public PhoneItem getAdminInitiatorOfConversation(Context context, String conversationId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        if (StringUtil.isBlank(conversationId)) {
            return null;
        }
        ThreadItem threadItem = MessagingManager.getThreadItem(conversationId);
        if (threadItem == null) {
            return null;
        }
        String adminInitiator = threadItem.getAdminInitiator();
        if (StringUtil.isBlank(adminInitiator)) {
            return null;
        }
        ContactManager contactManager = ContactManager.getInstance();
        if (adminInitiator == null) {
            return null;
        }
        return PhoneDataProvider.getInstance().getPhoneByNumber(adminInitiator);
    }

    /**
     * Reads threads through getThreadsCursorByCallType with -1, where getCompanyConversations
     * passes 0, and closes the underlying cursor after the list is built.
     */
    public List<ThreadItem> getAllConversations(Context context) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        ThreadDataProvider dataProvider = ThreadDataProvider.getInstance();
        CachedItemsCursor threadItems = dataProvider.getThreadsCursorByCallType(-1);
        List<ThreadItem> itemList = MessagingManager.toThreadItemList(threadItems);
        threadItems.cursor.close();
        return itemList;
    }

    /**
     * Lists visible messages across all conversations whose category matches any entry of
     * messageType and whose VoIP box type matches any entry of voipMessageType, newest first, one
     * page at a time. A null messageType skips the query and hands null to toMessageList.
     */
    public List<BaseMessage> getAllMessagesByType(Context context, List<String> messageType, List<Integer> voipMessageType, int offset, int limit) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        MessageDataProvider dataProvider = MessageDataProvider.getInstance();
        CachedItemsCursor baseMessages;
        if (messageType == null) {
            baseMessages = null;
        } else {
            DatabaseProvider.getInstance(context);
            SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
            StringBuffer buffer = new StringBuffer("hidden = 0 AND box_type <> 3");
            buffer.append(LocalDao.smsDisplayFilter(context));
            // Each list becomes one parenthesised OR group and the groups are joined with AND,
            // e.g. types [x, y] and VoIP types [z] give "... AND (sel(x) OR sel(y)) AND (sel(z))";
            // an empty list adds no group and so no restriction.
            if (messageType.size() > 0) {
                buffer.append(" AND  (");
                for (int i = 0; i < messageType.size(); i++) {
                    if (i > 0) {
                        buffer.append(" OR ");
                    }
                    buffer.append(LocalDao.messageCategorySelection(messageType.get(i)));
                }
                buffer.append(" ) ");
            }
            if (voipMessageType.size() > 0) {
                buffer.append(" AND  (");
                for (int i = 0; i < voipMessageType.size(); i++) {
                    if (i > 0) {
                        buffer.append(" OR ");
                    }
                    buffer.append(LocalDao.voipBoxTypeSelection(voipMessageType.get(i)));
                }
                buffer.append(" ) ");
            }
            String selection = buffer.toString();
            // offset and limit bind to the LIMIT ?, ? in the ordering clause, so offset 40 and
            // limit 20 return rows 41 to 60 of the newest-first order.
            String[] selectionArgs = {String.valueOf(offset), String.valueOf(limit)};
            QueryBuilder queryBuilder = new QueryBuilder("messages");
            queryBuilder.distinct = true;
            queryBuilder.columns = LocalDao.messageColumns;
            queryBuilder.selection = selection;
            queryBuilder.selectionArgs = selectionArgs;
            Cursor cursor = CursorQueries.queryCursor(queryBuilder, "server_date DESC  , server_message_id DESC  , _id DESC  LIMIT ?, ?", database);
            baseMessages = new CachedItemsCursor(cursor, dataProvider.messageCache, "_id");
        }
        // toMessageList is called even with a null cursor, which is why the close is guarded.
        List<BaseMessage> messageList = MessagingManager.toMessageList(baseMessages);
        if (baseMessages != null) baseMessages.cursor.close();
        return messageList;
    }

    /**
     * Looks up the single-recipient thread with 0, the value getCompanyConversations uses, whereas
     * getConversationByRecipientNumber passes -1.
     */
    public ThreadItem getCompanyConversationByRecipientNumber(Context context, String phoneNumber) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        return ThreadDataProvider.getInstance().getThreadBySingleRecipientNumber(0, phoneNumber);
    }

    public List<ThreadItem> getCompanyConversations(Context context) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        ThreadDataProvider dataProvider = ThreadDataProvider.getInstance();
        CachedItemsCursor threadItemsCursor = dataProvider.getThreadsCursorByCallType(0);
        List<ThreadItem> itemList = MessagingManager.toThreadItemList(threadItemsCursor);
        threadItemsCursor.cursor.close();
        return itemList;
    }

    /**
     * Blank ids return null without touching the database.
     */
    public ThreadItem getConversationByGroupId(Context context, String groupId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        if (StringUtil.isBlank(groupId)) {
            return null;
        }
        return ThreadDataProvider.getInstance().getThreadByGroupId(groupId);
    }

    public ThreadItem getConversationById(Context context, String conversationId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        return MessagingManager.getThreadItem(conversationId);
    }

    /**
     * Resolves the number to a stored PhoneItem first, so a number unknown to the contact store
     * returns null; getConversationByRecipientNumber instead queries with the raw number.
     */
    public ThreadItem getConversationByRecipient(Context context, String phoneNumber) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        if (StringUtil.isBlank(phoneNumber)) {
            return null;
        }
        PhoneItem phoneItem = STWContactManager.getInstance().getPhoneByNumber(context, phoneNumber);
        if (phoneItem == null) {
            return null;
        }
        List<PhoneItem> phoneItemList = new ArrayList<>();
        phoneItemList.add(phoneItem);
        return ThreadDataProvider.getInstance().getThreadByRecipients(null, phoneItemList, 0, false, false, 0, true);
    }

    public ThreadItem getConversationByRecipientNumber(Context context, String phoneNumber) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        return ThreadDataProvider.getInstance().getThreadBySingleRecipientNumber(-1, phoneNumber);
    }

    /**
     * Delegates to getRelatedThreadsByGroupContactId; getConversationListForRecipientGroupId below
     * runs its own selection instead.
     */
    public List<ThreadItem> getConversationListContainingRecipientGroupId(Context context, String contactGroupId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        ThreadDataProvider threadDataProvider = ThreadDataProvider.getInstance();
        return threadDataProvider.getRelatedThreadsByGroupContactId(contactGroupId);
    }

    /**
     * Lists threads addressed to the contact group alone: recipient_ids null or empty and
     * group_contact_ids equal to the id, newest first. A blank id logs a warning and yields an
     * empty list rather than null.
     */
    public List<ThreadItem> getConversationListForRecipientGroupId(Context context, String contactGroupId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        ThreadDataProvider threadDataProvider = ThreadDataProvider.getInstance();
        Cursor cursor;
        if (StringUtil.isBlank(contactGroupId)) {
            Logger.w(Pair.create("LocalThreadDao", "queryCursorRelatedThreadsByGroupContactId"), "THREAD|THREAD_DB_OPERATION", "groupContactId is null ");
            cursor = null;
        } else {
            SupportSQLiteDatabase database = DatabaseManager.getDatabase();
            String[] selectionArgs = {contactGroupId};
            QueryBuilder queryBuilder = new QueryBuilder("threads as thread");
            queryBuilder.columns = LocalDao.threadColumns;
            // Exact equality means a thread whose group_contact_ids holds this id together with
            // other ids is not returned.
            queryBuilder.selection = " ( thread.recipient_ids is null  or thread.recipient_ids = ''  )  and thread.group_contact_ids = ?";
            queryBuilder.selectionArgs = selectionArgs;
            cursor = CursorQueries.queryCursor(queryBuilder, "thread.date desc", database);
        }
        if (cursor == null) return new ArrayList<>();
        CachedItemsCursor providerCursor = new CachedItemsCursor(cursor, threadDataProvider.threadCache, "thread_id");
        List<ThreadItem> itemList = MessagingManager.toThreadItemList(providerCursor);

        providerCursor.cursor.close();
        return itemList;
    }

    /**
     * Counts threads outside emergency_alert_state 1 and 3, the same states deleteConversations
     * leaves out of its hidden sweep; 0 when the cursor is null or has no row.
     */
    public int getDeletableConversationCount(Context context) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        ThreadDataProvider dataProvider = ThreadDataProvider.getInstance();
        SupportSQLiteDatabase database = DatabaseManager.getDatabase();
        String[] columns = {"count(thread_id)"};
        QueryBuilder queryBuilder = new QueryBuilder("threads");
        queryBuilder.columns = columns;
        queryBuilder.selection = "emergency_alert_state != 1 and emergency_alert_state != 3";
        queryBuilder.selectionArgs = null;
        Cursor cursor = database.query(queryBuilder.build());
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Returns the stored sms_delivery_fallback_delay_android value, falling back to an app
     * resource string; the value is kept as text, so a non-numeric entry makes Integer.valueOf
     * throw NumberFormatException.
     */
    public int getDeliveryFallBackMessageDelay(Context context) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        PreferenceStore securedMemoryPreferences = PreferenceStore.getPreferences(context);
        String delivery_time_sms = securedMemoryPreferences.getString("sms_delivery_fallback_delay_android", context.getResources().getString(2132018808));
        return Integer.valueOf(delivery_time_sms);
    }

    /**
     * Builds a delivery report for a received message. A stored delivery row is preferred; without
     * one a report is synthesised from the message itself. Blank ids and unknown messages return
     * null.
     */
    public MessageDeliveryReport getDeliveryReportForIncomingMessage(Context context, String messageId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        if (StringUtil.isBlank(messageId)) {
            return null;
        }

        MessageDeliveryDataProvider dataProvider = MessageDeliveryDataProvider.getInstance();
        MessageDelivery messageDelivery = dataProvider.getSingleDelivery(context, messageId);
        if (messageDelivery == null) {
            MessageDataProvider messageDataProvider = MessageDataProvider.getInstance();
            BaseMessage baseMessage = messageDataProvider.getMessageById(messageId);
            if (baseMessage == null) {
                return null;
            }
            // The synthesised delivery takes state 0, local date, id, sender number as recipient
            // address and server date from the message; fail and filter reasons are not set here.
            messageDelivery = new MessageDelivery();
            messageDelivery.setDelivery(0);
            messageDelivery.setLocalDate(baseMessage.getLocalDate());
            messageDelivery.setMessageId(baseMessage.getId());
            messageDelivery.setRecipientAddress(baseMessage.getSenderNumber());
            messageDelivery.setServerDate(baseMessage.getServerDate());
        }

        boolean isReceptionNotificationReceived = false;
        // States 0, 3 and 4 count as reception notified, so the synthesised state 0 reports true
        // and, e.g., a stored state 2 reports false.
        if (messageDelivery.getDelivery() == 0 || messageDelivery.getDelivery() == 3 || messageDelivery.getDelivery() == 4) {
            isReceptionNotificationReceived = true;
        }

        return new MessageDeliveryReport(messageDelivery.getRecipientAddress(), isReceptionNotificationReceived, messageDelivery.getFailReason(), messageDelivery.getServerDate(), messageDelivery.getDelivery(), messageDelivery.getFilterReason());
    }


    /**
     * Returns one report per stored delivery with the same 0, 3, 4 rule for the reception flag.
     * The list is created lazily, so a blank id, no deliveries or only null entries all return
     * null rather than an empty list.
     */
    public List<MessageDeliveryReport> getDeliveryReportListByMessageId(Context context, String messageId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        if (StringUtil.isBlank(messageId)) {
            return null;
        }

        MessageDeliveryDataProvider dataProvider = MessageDeliveryDataProvider.getInstance();
        List<MessageDelivery> messageDeliveryList = dataProvider.getDeliveryList(context, messageId);
        List<MessageDeliveryReport> receptionReportResponse = null;

        if (messageDeliveryList != null) {
            for (MessageDelivery messageDelivery : messageDeliveryList) {
                if (messageDelivery == null)
                    continue;

                if (receptionReportResponse == null)
                    receptionReportResponse = new ArrayList<>();
                boolean isReceptionNotificationReceived = false;
                // STATE VERIFICATION
                if (messageDelivery.getDelivery() == 0 || messageDelivery.getDelivery() == 3 || messageDelivery.getDelivery() == 4) {
                    isReceptionNotificationReceived = true;

                }
                receptionReportResponse.add(new MessageDeliveryReport(messageDelivery.getRecipientAddress(), isReceptionNotificationReceived, messageDelivery.getFailReason(), messageDelivery.getServerDate(), messageDelivery.getDelivery(), messageDelivery.getFilterReason()));
            }
        }
        return receptionReportResponse;
    }

    /**
     * Delegates without checking the id; getDraftMessageByThreadId decides what a blank or unknown
     * id yields.
     */
    public BaseMessage getDraftMessageByConversationId(Context context, String conversationId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        MessageDataProvider dataProvider = MessageDataProvider.getInstance();
        return dataProvider.getDraftMessageByThreadId(conversationId);
    }

    /**
     * Lists threads with call_out = 1, newest first; getNumberOfCompanyConversations counts the
     * call_out = 0 side.
     */
    public List<ThreadItem> getExternalConversations(Context context) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        ThreadDataProvider dataProvider = ThreadDataProvider.getInstance();
        SupportSQLiteDatabase database = DatabaseManager.getDatabase();
        QueryBuilder queryBuilder = new QueryBuilder("threads as thread");
        queryBuilder.columns = LocalDao.threadColumns;
        queryBuilder.selection = "thread.call_out = 1";
        queryBuilder.selectionArgs = null;
        queryBuilder.orderBy = "thread.date desc";
        Cursor cursor = database.query(queryBuilder.build());
        CachedItemsCursor threadItemsCursor = new CachedItemsCursor(cursor, dataProvider.threadCache, "thread_id");
        List<ThreadItem> itemList = MessagingManager.toThreadItemList(threadItemsCursor);
        threadItemsCursor.cursor.close();
        return itemList;
    }

    /**
     * Matches an existing thread of type 2 by its members; getOneToManyConversationByRecipients
     * does the same with type 1.
     */
    public ThreadItem getGroupConversationByRecipients(Context context, String[] proposedRecipients) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        return MessagingManager.getThreadItemByMembers(2, proposedRecipients);
    }


    /**
     * Blank ids return null; otherwise the thread's group contacts come from ThreadDataProvider.
     */
    public List<ContactItem> getGroupsInConversation(Context context, String conversationId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        if (StringUtil.isBlank(conversationId)) {
            return null;
        }
        ThreadDataProvider threadDataProvider = ThreadDataProvider.getInstance();
        return threadDataProvider.getGroupContact(context, conversationId);
    }

    /**
     * Finds the newest thread that is an active, open, visible group addressed only to the given
     * contact group, and passes it to cacheThread before returning it. Returns null for a blank
     * id, a null cursor or no match.
     */
    public ThreadItem getLastActiveConversationByGroupId(Context context, String contactGroupId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        ThreadDataProvider threadDataProvider = ThreadDataProvider.getInstance();
        ThreadItem threadItem = null;
        if (StringUtil.isBlank(contactGroupId)) {
            Logger.d(Pair.create("ThreadDataProvider", "getLastActiveGroupThreadByOnlyGroupContactId"),
                    "THREAD|THREAD_DB_OPERATION", "groupContactsId is empty or null");
        } else {
            if (StringUtil.isBlank(contactGroupId)) {
                Logger.w(Pair.create("LocalThreadDao", "queryLastActiveThreadByOnlyGroupContactId"),
                        "THREAD|THREAD_DB_OPERATION",
                        "Get LastActiveThread By System ContactId , groupContactsId is null ");
            } else {
                SupportSQLiteDatabase database = DatabaseManager.getDatabase();
                String[] selectionArgs = {contactGroupId};
                QueryBuilder queryBuilder = new QueryBuilder("threads as thread");
                queryBuilder.columns = LocalDao.threadColumns;
                // group_contact_ids must equal the id exactly and recipient_ids must be null or
                // empty; LIMIT 1 with date desc keeps only the newest match.
                queryBuilder.selection = "thread.active_group = 1 and thread.is_closed = 0 and thread.hidden = 0 and  ( thread.recipient_ids is null  or thread.recipient_ids = ''  )  and thread.group_contact_ids= ?";
                queryBuilder.selectionArgs = selectionArgs;
                queryBuilder.orderBy = "thread.date desc";
                queryBuilder.limit("1");
                Cursor cursor = database.query(queryBuilder.build());
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        threadItem = new ThreadItem(cursor);
                    }
                    cursor.close();
                }
            }
            if (threadItem != null) {
                threadDataProvider.cacheThread(threadItem);
            }
        }
        return threadItem;
    }

    /**
     * Returns the _id of the newest message in the thread with message_type 2, message_subtype 2
     * or 3 and no attachment, ordered by server date, then server message id, then _id; null for a
     * blank id or no match.
     */
    public String getLastEmergencyMessageId(Context context, String conversationId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        String messageId = null;
        if (!StringUtil.isBlank(conversationId)) {
            MessageDataProvider messageDataProvider = MessageDataProvider.getInstance();
            if (StringUtil.isBlank(conversationId)) {
                Logger.w(Pair.create("LocalMessageDao", "queryLastEmergencyAlertMessageId"),
                        "MESSAGE|MESSAGE_DB_OPERATION", "Get Last Emergency MessageId , threadId is empty");
            } else {
                SupportSQLiteDatabase database = DatabaseManager.getDatabase();
                String[] selectionArgs = {conversationId};
                String[] columns = {"_id"};
                QueryBuilder queryBuilder = new QueryBuilder("messages");
                queryBuilder.distinct = true;
                queryBuilder.columns = columns;
                queryBuilder.selection = "ref_thread_id=? AND message_type = 2 AND  ( message_subtype = 2 OR message_subtype = 3 )  AND ref_attachment_id is null";
                queryBuilder.selectionArgs = selectionArgs;
                Cursor cursor = CursorQueries.queryCursor(queryBuilder, "server_date DESC  , server_message_id DESC  , _id DESC  LIMIT 1", database);
                if (cursor.moveToFirst()) {
                    messageId = cursor.getString(cursor.getColumnIndex("_id"));
                }
                cursor.close();
            }
        }
        return messageId;
    }

    /**
     * Finds the newest message of type 2 across all conversations whose attachment has type 4 and
     * whose extra text contains mLocationsList; the row becomes a new MgmMessage without going
     * through the message cache. Null when none match.
     */
    public BaseMessage getLastMessageContainsLocationPins(Context context) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        MessageDataProvider dataProvider = MessageDataProvider.getInstance();
        SupportSQLiteDatabase database = DatabaseManager.getDatabase();
        QueryBuilder queryBuilder = new QueryBuilder("messages , attachments");
        queryBuilder.distinct = true;
        queryBuilder.columns = LocalDao.messageColumns;
        queryBuilder.selection = "message_type = 2 AND messages.ref_attachment_id = attachments.attachment_id AND attachments.type = 4 AND attachments.extra like '%mLocationsList%' ";
        MgmMessage message = null;
        queryBuilder.selectionArgs = null;
        queryBuilder.orderBy = "server_date DESC  , server_message_id DESC  , _id DESC  LIMIT 1";
        Cursor cursor = database.query(queryBuilder.build());
        if (cursor != null) {
            if (cursor.moveToNext()) {
                message = new MgmMessage(cursor);
            }
            cursor.close();
        }
        return message;
    }

    /**
     * Delegates to LocalDao.queryLastMessageId without checking the id.
     */
    public String getLastMessageId(Context context, String conversationId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        MessageDataProvider messageDataProvider = MessageDataProvider.getInstance();
        return LocalDao.queryLastMessageId(conversationId);
    }

    /**
     * This list leaves admins out; it is the same source assignNewRegularAdmins uses for its
     * membership test.
     */
    public List<PhoneItem> getMembersOfGroupConversation(Context context, String conversationId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        return MessagingManager.getGroupMembersExcludingAdmin(context, conversationId);
    }

    public BaseMessage getMessageByAttachmentId(Context context, String attachmentId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        if (StringUtil.isBlank(attachmentId)) {
            return null;
        }
        MessageDataProvider messageDataProvider = MessageDataProvider.getInstance();
        return messageDataProvider.getMessageByAttachmentId(attachmentId);
    }

    /**
     * Shares MessagingManager.getMessage with deleteMessage, getMessagePosition and
     * getMessageSender, so all of them resolve ids the same way.
     */
    public BaseMessage getMessageById(Context context, String messageId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        return MessagingManager.getMessage(messageId);
    }

    /**
     * Returns one page of a conversation's visible messages in oldest-to-newest order. The query
     * takes the newest rows first, with offset and count bound to LIMIT ?, ?, then the loop walks
     * the cursor backwards: offset 0, count 3 over messages m1..m5 selects m5, m4, m3 and returns
     * [m3, m4, m5]. A null or blank id, or no readable row, returns null.
     */
    public List<BaseMessage> getMessageList(Context context, String conversationId, int offset, int count) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        MessageDataProvider messageDataProvider = MessageDataProvider.getInstance();
        CachedItemsCursor baseMessages;
        if (conversationId == null) {
            baseMessages = null;
        } else {
            Cursor messagesCursor;
            if (StringUtil.isBlank(conversationId)) {
                messagesCursor = null;
            } else {
                SupportSQLiteDatabase database = DatabaseManager.getDatabase();
                String selection = "ref_thread_id=? AND hidden = 0 AND box_type <> 3".concat(LocalDao.smsDisplayFilter(context));
                String[] selectionArgs = {conversationId, String.valueOf(offset), String.valueOf(count)};
                QueryBuilder queryBuilder = new QueryBuilder("messages");
                queryBuilder.distinct = true;
                queryBuilder.columns = LocalDao.messageColumns;
                queryBuilder.selection = selection;
                queryBuilder.selectionArgs = selectionArgs;
                messagesCursor = CursorQueries.queryCursor(queryBuilder, "server_date DESC  , server_message_id DESC  , _id DESC  LIMIT ?, ?", database);
            }
            baseMessages = messagesCursor == null ? null : new CachedItemsCursor(messagesCursor, messageDataProvider.messageCache, "_id");
        }

        List<BaseMessage> messageList = null;
        if (baseMessages != null) {
            Cursor cursor = baseMessages.cursor;
            // Starting at the last row of the descending page and stepping back reverses the order
            // without a second query; rows whose item is null are skipped.
            cursor.moveToLast();
            for (int i = 0; i < cursor.getCount(); i++) {
                BaseMessage baseMessage = (BaseMessage) baseMessages.getItem();
                if (baseMessage != null) {
                    if (messageList == null) {
                        messageList = new ArrayList<>();
                    }
                    messageList.add(baseMessage);
                }
                cursor.moveToPrevious();
            }
        }

        if (baseMessages != null) baseMessages.cursor.close();

        return messageList;
    }

    /**
     * Returns -1 for an unknown message; otherwise the position comes from the message's server
     * date within its own thread.
     */
    public int getMessagePosition(Context context, String messageId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        BaseMessage msg = MessagingManager.getMessage(messageId);

        if (msg == null) return -1;
        MessageDataProvider messageDataProvider = MessageDataProvider.getInstance();

        return LocalDao.getMessagePosition(msg.getServerDate(), msg.getThreadId());
    }




    /**
     * Blank ids, unknown messages and a missing delivery row each log a warning and return null; a
     * stored sender number is returned as it is, whatever the box or message type.
     */
    public String getMessageSender(Context context, String messageId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        String msisdn = null;
        if (StringUtil.isBlank(messageId)) {
            Logger.w(Pair.create("MessagingManager", "getMessageSender"), "MESSAGE", "messageId is null");
            return null;
        }

        BaseMessage baseMessage = MessagingManager.getMessage(messageId);
        if (baseMessage == null) {
            Logger.w(Pair.create("MessagingManager", "getMessageSender"), "MESSAGE", "baseMessage is null");
            return null;
        }
        if (!StringUtil.isBlank(baseMessage.getSenderNumber())) {
            msisdn = baseMessage.getSenderNumber();
        } else {
            // without a sender number, incoming messages and these message types take the delivery recipient
            if (baseMessage.getBoxType() == 1
                    || baseMessage.getMessageType() == 4
                    || baseMessage.getMessageType() == 30
                    || baseMessage.getMessageType() == 27
                    || baseMessage.getMessageType() == 3
                    || baseMessage.getMessageType() == 31
                    || baseMessage.getMessageType() == 32
                    || baseMessage.getMessageType() == 22) {
                MessageDeliveryDataProvider messageDeliveryDataProvider = MessageDeliveryDataProvider.getInstance();
                MessageDelivery delivery = messageDeliveryDataProvider.getSingleDelivery(context, messageId);
                if (delivery == null) {

                    Logger.w(Pair.create("MessagingManager", "getMessageSender"), "MESSAGE", "delivery is null");
                    return null;
                }
                msisdn = delivery.getRecipientAddress();
            } else {
                // otherwise the sender is the current user
                PhoneItem item = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context);
                msisdn = item.getInternationalNumber();
            }
        }
        return msisdn;
    }

    /**
     * Deprecated ascending page. The parameters bind as they stand: threadIndex fills the LIMIT
     * offset and offset fills the row count, so threadIndex 20 with offset 10 returns rows 21 to
     * 30 of the oldest-first order.
     */
    @Deprecated
    public List<BaseMessage> getMessages(Context context, String conversationId, int threadIndex, int offset) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        MessageDataProvider messageDataProvider = MessageDataProvider.getInstance();
        CachedItemsCursor baseMessages = null;
        if (conversationId != null) {
            Cursor cursor = null;
            if (!StringUtil.isBlank(conversationId)) {
                SupportSQLiteDatabase database = DatabaseManager.getDatabase();
                String selection = "ref_thread_id=? AND hidden = 0 AND box_type <> 3".concat(LocalDao.smsDisplayFilter(context));
                String[] selectionArgs = {conversationId, String.valueOf(threadIndex), String.valueOf(offset)};
                QueryBuilder queryBuilder = new QueryBuilder("messages");
                queryBuilder.distinct = true;
                queryBuilder.columns = LocalDao.messageColumns;
                queryBuilder.selection = selection;
                queryBuilder.selectionArgs = selectionArgs;
                cursor = CursorQueries.queryCursor(queryBuilder, "server_date ASC  , server_message_id ASC  , _id ASC  LIMIT ?, ?", database);
            }
            baseMessages = new CachedItemsCursor(cursor, messageDataProvider.messageCache, "_id");
        }
        List<BaseMessage> messageList = MessagingManager.toMessageList(baseMessages);
        if (baseMessages != null) baseMessages.cursor.close();
        return messageList;
    }

    /**
     * Like getMessages but restricted to the given message categories joined with OR; threadIndex
     * and offset bind to LIMIT ?, ? in that order and rows come oldest first. A null messageType
     * or null id hands a null cursor to toMessageList.
     */
    public List<BaseMessage> getMessagesByType(Context context, String conversationId, List<String> messageType, int threadIndex, int offset) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        MessageDataProvider messageDataProvider = MessageDataProvider.getInstance();
        CachedItemsCursor baseMessages = null;
        if (conversationId != null && messageType != null) {
            Cursor cursor = null;
            if (!StringUtil.isBlank(conversationId)) {
                SupportSQLiteDatabase database = DatabaseManager.getDatabase();
                StringBuffer buffer = new StringBuffer("ref_thread_id=? AND hidden = 0 AND box_type <> 3");
                buffer.append(LocalDao.smsDisplayFilter(context));
                if (messageType.size() > 0) {
                    buffer.append(" AND  (");
                    for (int i = 0; i < messageType.size(); i++) {
                        if (i > 0) {
                            buffer.append(" OR ");
                        }
                        buffer.append(LocalDao.messageCategorySelection(messageType.get(i)));
                    }
                    buffer.append(" ) ");
                }
                String selection = buffer.toString();
                String[] selectionArgs = {conversationId, String.valueOf(threadIndex), String.valueOf(offset)};
                QueryBuilder queryBuilder = new QueryBuilder("messages");
                queryBuilder.distinct = true;
                queryBuilder.columns = LocalDao.messageColumns;
                queryBuilder.selection = selection;
                queryBuilder.selectionArgs = selectionArgs;
                cursor = CursorQueries.queryCursor(queryBuilder, "server_date ASC  , server_message_id ASC  , _id ASC  LIMIT ?, ?", database);
            }
            baseMessages = new CachedItemsCursor(cursor, messageDataProvider.messageCache, "_id");
        }
        List<BaseMessage> messageList = MessagingManager.toMessageList(baseMessages);
        if (baseMessages != null) baseMessages.cursor.close();
        return messageList;
    }

    /**
     * Newest-first page of one conversation filtered by message category and VoIP box type, built
     * the same way as getAllMessagesByType; the conversation id binds first, then offset and
     * limit, e.g. {id, "0", "50"} returns the 50 newest matches.
     */
    public List<BaseMessage> getMessagesByTypeAndSession(Context context, String conversationId, List<String> messageType, List<Integer> voipMessageType, int offset, int limit) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        MessageDataProvider messageDataProvider = MessageDataProvider.getInstance();
        CachedItemsCursor baseMessages = null;
        if (conversationId != null && messageType != null) {
            Cursor cursor = null;
            if (!StringUtil.isBlank(conversationId)) {
                SupportSQLiteDatabase database = DatabaseManager.getDatabase();
                StringBuffer buffer = new StringBuffer("ref_thread_id=? AND hidden = 0 AND box_type <> 3");
                buffer.append(LocalDao.smsDisplayFilter(context));
                if (messageType.size() > 0) {
                    buffer.append(" AND  (");
                    for (int i = 0; i < messageType.size(); i++) {
                        if (i > 0) {
                            buffer.append(" OR ");
                        }
                        buffer.append(LocalDao.messageCategorySelection(messageType.get(i)));
                    }
                    buffer.append(" ) ");
                }
                if (voipMessageType.size() > 0) {
                    buffer.append(" AND  (");
                    for (int i = 0; i < voipMessageType.size(); i++) {
                        if (i > 0) {
                            buffer.append(" OR ");
                        }
                        buffer.append(LocalDao.voipBoxTypeSelection(voipMessageType.get(i)));
                    }
                    buffer.append(" ) ");
                }
                String selection = buffer.toString();
                String[] selectionArgs = {conversationId, String.valueOf(offset), String.valueOf(limit)};
                QueryBuilder queryBuilder = new QueryBuilder("messages");
                queryBuilder.distinct = true;
                queryBuilder.columns = LocalDao.messageColumns;
                queryBuilder.selection = selection;
                queryBuilder.selectionArgs = selectionArgs;
                cursor = CursorQueries.queryCursor(queryBuilder, "server_date DESC  , server_message_id DESC  , _id DESC  LIMIT ?, ?", database);
            }
            baseMessages = new CachedItemsCursor(cursor, messageDataProvider.messageCache, "_id");
        }
        List<BaseMessage> messageList = MessagingManager.toMessageList(baseMessages);
        if (baseMessages != null) baseMessages.cursor.close();
        return messageList;
    }

    /**
     * Counts visible messages in all conversations that match the category and VoIP groups, built
     * as in getAllMessagesByType; 0 for a null messageType, a null cursor or no row.
     */
    public int getNumberOfAllMessagesByType(Context context, List<String> messageType, List<Integer> voipMessageType) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        int numberOfMessages = 0;
        if (messageType != null) {
            MessageDataProvider messageDataProvider = MessageDataProvider.getInstance();
            SupportSQLiteDatabase database = DatabaseManager.getDatabase();
            StringBuilder builder = new StringBuilder("hidden = 0 AND box_type <> 3");
            if (messageType.size() > 0) {
                builder.append(" AND  (");
                for (int i = 0; i < messageType.size(); i++) {
                    if (i > 0) {
                        builder.append(" OR ");
                    }
                    builder.append(LocalDao.messageCategorySelection(messageType.get(i)));
                }
                builder.append(" ) ");
            }
            if (voipMessageType.size() > 0) {
                builder.append(" AND  (");
                for (int i = 0; i < voipMessageType.size(); i++) {
                    if (i > 0) {
                        builder.append(" OR ");
                    }
                    builder.append(LocalDao.voipBoxTypeSelection(voipMessageType.get(i)));
                }
                builder.append(" ) ");
            }
            String selection = builder.toString();
            String[] columns = {" COUNT(_id) "};
            QueryBuilder queryBuilder = new QueryBuilder("messages");
            queryBuilder.distinct = true;
            queryBuilder.columns = columns;
            queryBuilder.selection = selection;
            queryBuilder.selectionArgs = null;
            Cursor cursor = database.query(queryBuilder.build());
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    numberOfMessages = cursor.getInt(0);
                } else {
                    numberOfMessages = 0;
                }
                cursor.close();
            } else {
                numberOfMessages = 0;
            }
            Logger.d(Pair.create("LocalMessageDao", "queryCountMessagesInThread"), "MESSAGE|MESSAGE_DB_OPERATION",
                    ConfigurationLabelHelper.getLabel("count of all messages = ", numberOfMessages));
        }

        return numberOfMessages;
    }

    /**
     * Counts threads with call_out = 0; 0 when the query yields no row.
     */
    public int getNumberOfCompanyConversations(Context context) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        ThreadDataProvider dataProvider = ThreadDataProvider.getInstance();
        SupportSQLiteDatabase database = DatabaseManager.getDatabase();
        String[] columns = {"count(thread_id)"};
        QueryBuilder queryBuilder = new QueryBuilder("threads as thread");
        queryBuilder.columns = columns;
        queryBuilder.selection = "thread.call_out = 0";
        queryBuilder.selectionArgs = null;
        Cursor cursor = database.query(queryBuilder.build());
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }


    /**
     * Counts every row of threads, with no visibility or call_out filter.
     */
    public int getNumberOfConversations(Context context) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        ThreadDataProvider dataProvider = ThreadDataProvider.getInstance();
        SupportSQLiteDatabase database = DatabaseManager.getDatabase();
        String[] columns = {"count(thread_id)"};
        QueryBuilder queryBuilder = new QueryBuilder("threads");
        queryBuilder.columns = columns;
        Cursor cursor = database.query(queryBuilder.build());
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Counts threads addressed only to the contact group, with the same selection as
     * getConversationListForRecipientGroupId. -1 marks a blank id or a null cursor, so callers can
     * tell it from a real count of 0.
     */
    public int getNumberOfConversationsForRecipientGroupId(Context context, String contactGroupId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        ThreadDataProvider threadDataProvider = ThreadDataProvider.getInstance();
        int count = -1;
        if (!StringUtil.isBlank(contactGroupId)) {
            SupportSQLiteDatabase database = DatabaseManager.getDatabase();
            String[] columns = {"count(*)"};
            String[] selectionArgs = {contactGroupId};
            QueryBuilder queryBuilder = new QueryBuilder("threads");
            queryBuilder.columns = columns;
            queryBuilder.selection = " ( recipient_ids is null  OR recipient_ids = ''  )  AND group_contact_ids = ?";
            queryBuilder.selectionArgs = selectionArgs;
            Cursor cursor = database.query(queryBuilder.build());
            if (cursor == null) {
                Logger.d(Pair.create("LocalThreadDao", "queryCountRelatedThreadsByGroupContactIdForGroupContacts"),
                        "THREAD|THREAD_DB_OPERATION", "cursor thread id is null");
            } else {
                Logger.d(Pair.create("LocalThreadDao", "queryCountRelatedThreadsByGroupContactIdForGroupContacts"),
                        "THREAD|THREAD_DB_OPERATION", "cursor thread id is not null :" + cursor.getCount());
                // count(*) without GROUP BY yields exactly one row, so column 0 can be read after
                // moveToNext without testing its result.
                cursor.moveToNext();
                count = cursor.getInt(0);
                cursor.close();
            }
        }
        return count;
    }


    /**
     * Counts visible messages of the thread whose box_type is not 3; 0 for a blank id, a null
     * cursor or no row.
     */
    public int getNumberOfMessagesInConversation(Context context, String conversationId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        int count = 0;
        if (!StringUtil.isBlank(conversationId)) {
            MessageDataProvider messageDataProvider = MessageDataProvider.getInstance();
            if (!StringUtil.isBlank(conversationId)) {
                SupportSQLiteDatabase database = DatabaseManager.getDatabase();
                String[] selectionArgs = {conversationId};
                String[] columns = {" COUNT(_id) "};
                QueryBuilder queryBuilder = new QueryBuilder("messages");
                queryBuilder.distinct = true;
                queryBuilder.columns = columns;
                queryBuilder.selection = "hidden = 0 and ref_thread_id = ?  and box_type <> 3";
                queryBuilder.selectionArgs = selectionArgs;
                Cursor cursor = database.query(queryBuilder.build());
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        count = cursor.getInt(0);
                    } else {
                        count = 0;
                    }
                    cursor.close();
                } else {
                    count = 0;
                }
                Logger.d(Pair.create("LocalMessageDao", "queryCountMessagesInThread"), "MESSAGE|MESSAGE_DB_OPERATION",
                        "count of messages = " + count + ", in thread with id= " + conversationId);
            }
        }
        return count;
    }


    /**
     * Passes false as the second argument of countMgmMessages; getNumberOfSentMessage passes true
     * to the same call with the same date.
     */
    public int getNumberOfReceivedMessage(Context context, long localDate) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        MessageDataProvider messageDataProvider = MessageDataProvider.getInstance();
        return messageDataProvider.countMgmMessages(localDate, false);
    }

    public int getNumberOfSentMessage(Context context, long localDate) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        MessageDataProvider messageDataProvider = MessageDataProvider.getInstance();
        return messageDataProvider.countMgmMessages(localDate, true);
    }

    /**
     * Counts visible threads with unread messages. The counter column depends on the
     * display_sms_message preference: 1 selects unread_count, anything else unread_mgm_count, e.g.
     * preference 0 builds "unread_mgm_count > 0 and hidden=0".
     */
    public int getNumberOfUnreadConversation(Context context) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        ThreadDataProvider threadDataProvider = ThreadDataProvider.getInstance();
        SupportSQLiteDatabase database = DatabaseManager.getDatabase();
        String[] columns = {"count(thread_id)"};
        StringBuilder builder = new StringBuilder();
        PreferenceStore preferences = PreferenceStore.getPreferences(context);
        int count = 0;
        if (preferences.getInt(0, "display_sms_message") == 1) {
            builder.append("unread_count");
        } else {
            builder.append("unread_mgm_count");
        }
        String selection = builder.append(" > 0 and hidden=0").toString();
        QueryBuilder queryBuilder = new QueryBuilder("threads");
        queryBuilder.columns = columns;
        queryBuilder.selection = selection;
        queryBuilder.selectionArgs = null;
        Cursor cursor = database.query(queryBuilder.build());
        if (cursor != null) {
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }


    /**
     * Counts unread, visible messages with message_type 2 and box_type 1 in one thread; 0 for a
     * blank id, a null cursor or no row.
     */
    public int getNumberOfUnreadMessageInConversation(Context context, String conversationId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        int count = 0;
        if (!StringUtil.isBlank(conversationId)) {
            MessageDataProvider messageDataProvider = MessageDataProvider.getInstance();
            Logger.d(Pair.create("LocalMessageDao", "queryCountOfAllUnreadMessageUUIDByThreadId"),
                    "MESSAGE|MESSAGE_DB_OPERATION", Intrinsics.stringPlus("threadId :", conversationId));
            if (StringUtil.isBlank(conversationId)) {
                Logger.w(Pair.create("LocalMessageDao", "queryCountOfAllUnreadMessageUUIDByThreadId"),
                        "MESSAGE|MESSAGE_DB_OPERATION", "could not retrieve thread with empty threadID");
            } else {
                SupportSQLiteDatabase database = DatabaseManager.getDatabase();
                String[] selectionArgs = {conversationId};
                String[] columns = {"count(*)"};
                QueryBuilder queryBuilder = new QueryBuilder("messages");
                queryBuilder.distinct = true;
                queryBuilder.columns = columns;
                queryBuilder.selection = "message_type = 2 AND box_type = 1 AND hidden = 0 AND read = 0 AND ref_thread_id = ?";
                queryBuilder.selectionArgs = selectionArgs;
                Cursor cursor = database.query(queryBuilder.build());
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        count = cursor.getInt(0);
                    } else {
                        count = 0;
                    }
                    cursor.close();
                    Logger.d(Pair.create("LocalMessageDao", "queryCountOfAllUnreadMessageUUIDByThreadId"),
                            "MESSAGE|MESSAGE_DB_OPERATION", ConfigurationLabelHelper.getLabel("count :", count));
                }
            }
        }
        return count;
    }


    /**
     * Counts unread visible messages across all conversations: messages of type 0, 1 or 2, plus
     * messages whose joined voip_session row is unread and whose voip_box_type is one of the six
     * listed values. The LEFT JOIN keeps messages that have no session row.
     */
    public int getNumberOfUnreadMessages(Context context) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        MessageDataProvider messageDataProvider = MessageDataProvider.getInstance();
        SupportSQLiteDatabase database = DatabaseManager.getDatabase();
        String[] columns = {" COUNT(_id) "};
        QueryBuilder queryBuilder = new QueryBuilder("messages LEFT JOIN voip_session ON voip_session.ref_message_id = messages._id");
        queryBuilder.distinct = true;
        queryBuilder.columns = columns;
        queryBuilder.selection = "messages.hidden = 0 AND messages.read = 0 AND  ( (messages.message_type = 2 OR messages.message_type = 1 OR messages.message_type = 0 ) OR  (voip_session.read = 0 AND (messages.voip_box_type = 9 OR messages.voip_box_type = 10 OR messages.voip_box_type = 11 OR messages.voip_box_type = 12 OR messages.voip_box_type = 17 OR messages.voip_box_type = 18)))";
        queryBuilder.selectionArgs = null;
        Cursor cursor = database.query(queryBuilder.build());
        // -1 signals that the count query returned no row, which keeps it apart from a real count
        // of 0.
        int count = cursor.moveToFirst() ? cursor.getInt(0) : -1;
        cursor.close();
        return count;
    }


    /**
     * Returns the _id of the unread, visible message with the smallest server_date in the thread,
     * or -1 for a blank id, a null cursor or no row.
     */
    public int getOldestUnreadMessageIdInConversation(Context context, String conversationId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        MessageDataProvider messageDataProvider = MessageDataProvider.getInstance();
        int messageId = -1;
        if (StringUtil.isBlank(conversationId)) {
            Logger.w(Pair.create("MessageDataProvider", "getOldestUnreadMessageInThread"),
                    "MESSAGE|MESSAGE_DB_OPERATION", "threadId is empty");
        } else {
            if (StringUtil.isBlank(conversationId)) {
                Logger.w(Pair.create("LocalMessageDao", "queryOldestUnreadMessageInThread"),
                        "MESSAGE|MESSAGE_DB_OPERATION", "Could not retrieve oldest unread message, threadId is empty");
            } else {
                SupportSQLiteDatabase database = DatabaseManager.getDatabase();
                String[] selectionArgs = {conversationId};
                // With a single MIN aggregate SQLite takes the bare _id column from the row
                // holding the minimum server_date, which is how the oldest message's id is found
                // without ordering.
                String[] columns = {"_id", "MIN (server_date)"};
                QueryBuilder queryBuilder = new QueryBuilder("messages");
                queryBuilder.distinct = true;
                queryBuilder.columns = columns;
                queryBuilder.selection = "ref_thread_id = ? AND read = 0 AND hidden = 0";
                queryBuilder.selectionArgs = selectionArgs;
                Cursor cursor = database.query(queryBuilder.build());
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        messageId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    }
                    cursor.close();
                }
            }
        }
        return messageId;
    }


    public ThreadItem getOneToManyConversationByRecipients(Context context, String[] proposedRecipients) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        return MessagingManager.getThreadItemByMembers(1, proposedRecipients);
    }

    /**
     * Delegates to getUserAdminLevel; removeUserFromGroupConversation treats levels -1 and 1 from
     * the same call as not removable.
     */
    public int getRecipientAdminRoleInGroupConversation(Context context, String recipientNumber, String conversationId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        return MessagingManager.getUserAdminLevel(context, recipientNumber, conversationId);
    }


    public List<PhoneItem> getRegularAdminsOfGroupConversation(Context context, String conversationId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        return MessagingManager.getRegularAdmins(context, conversationId);
    }

    /**
     * Same pattern as getDeliveryFallBackMessageDelay for the sms_sending_fallback_delay key with
     * its own resource default, including the NumberFormatException on a non-numeric value.
     */
    public int getSendingFallBackMessageDelay(Context context) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        PreferenceStore securedMemoryPreferences = PreferenceStore.getPreferences(context);
        String delivery_time_sms = securedMemoryPreferences.getString("sms_sending_fallback_delay", context.getResources().getString(2132018811));
        return Integer.valueOf(delivery_time_sms);
    }


    public long getSipMaxTextBodySize(Context context, boolean smsMode, long defaultValue) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        return MessagingManager.getMaxBodySize(context, smsMode, defaultValue);
    }

    /**
     * Finds threads whose recipient_ids and group_contact_ids both equal the strings built from
     * the given lists, newest first. Returns null when both lists are empty, when both strings
     * come out blank, or when nothing matches; rows become new ThreadItem objects without the
     * thread cache.
     */
    public List<ThreadItem> getThreadsByRecipients(Context context, List<ContactItem> groupList, List<PhoneItem> phoneList) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        ThreadDataProvider threadDataProvider = ThreadDataProvider.getInstance();
        List<ThreadItem> threadItems = null;

        if ((phoneList == null || phoneList.isEmpty()) && (groupList == null || groupList.isEmpty())) {
            Logger.d(Pair.create("ThreadDataProvider", "getThreadsByRecipients"), "THREAD|THREAD_DB_OPERATION", "Can not find thread without groups and/or phones");
            return null;
        }

        // The group ids come from CommonUtil.getGroupIdsString and the phones are joined through
        // joinInternationalNumbers with a space separator; both strings must match the stored
        // columns exactly.
        String contactGroupIds = CommonUtil.getGroupIdsString(groupList);
        String recipientIds = RecipientUtil.joinInternationalNumbers(" ", phoneList);

        if (StringUtil.isBlank(contactGroupIds) && StringUtil.isBlank(recipientIds)) {
            Logger.w(Pair.create("LocalThreadDao", "queryThreadsByRecipients"), "THREAD|THREAD_DB_OPERATION",
                    "contactGroupIds and/or recipientsPhoneNumbers are empty ");
        } else {
            // A blank side becomes IS NULL and adds no argument; arguments are appended recipient
            // first, then group, matching placeholder order. Phones only gives
            // "thread.recipient_ids = ? AND thread.group_contact_ids IS NULL" with one argument;
            // groups only gives "... IS NULL AND ... = ?" with the group string as the sole
            // argument.
            ArrayList<String> selectionArgList = new ArrayList<>();
            String groupClause = " = ? ";
            String recipientClause;
            if (StringUtil.isBlank(recipientIds)) {
                recipientClause = " IS NULL ";
            } else {
                selectionArgList.add(recipientIds);
                recipientClause = " = ? ";
            }
            if (StringUtil.isBlank(contactGroupIds)) {
                groupClause = " IS NULL ";
            } else {
                selectionArgList.add(contactGroupIds);
            }
            SupportSQLiteDatabase database = DatabaseManager.getDatabase();
            String selection = "thread.recipient_ids" + recipientClause + " AND thread.group_contact_ids" + groupClause;
            String[] selectionArgs = !selectionArgList.isEmpty() ? selectionArgList.toArray(new String[selectionArgList.size()]) : null;
            QueryBuilder queryBuilder = new QueryBuilder("threads as thread");
            queryBuilder.columns = LocalDao.threadColumns;
            queryBuilder.selection = selection;
            queryBuilder.selectionArgs = selectionArgs;
            Cursor cursor = CursorQueries.queryCursor(queryBuilder, "thread.date desc", database);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (threadItems == null) {
                        threadItems = new ArrayList<>();
                    }
                    threadItems.add(new ThreadItem(cursor));
                }
                cursor.close();
            }
        }
        return threadItems;
    }

    /**
     * Blank ids return null; otherwise the thread's recipient phones come from ThreadDataProvider.
     */
    public List<PhoneItem> getUsersInConversation(Context context, String conversationId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        if (StringUtil.isBlank(conversationId)) {
            return null;
        }
        ThreadDataProvider threadDataProvider = ThreadDataProvider.getInstance();
        return threadDataProvider.getRecipientPhones(conversationId);
    }

    /**
     * Reads setting_voice_message_action_mode with AppResources.defaultVoiceMessageMode as
     * fallback; setVoiceMessageAudioSetting writes the same key.
     */
    public int getVoiceMessageAudioSettings(Context context) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        PreferenceStore preferences = PreferenceStore.getPreferences(context);
        return preferences.getInt(AppResources.defaultVoiceMessageMode, "setting_voice_message_action_mode");
    }

    /**
     * Creates, updates or deletes a draft. With a thread id it fails if the thread is missing or
     * blocked, then creates a draft when the thread has none, deletes the existing draft when text
     * and attachment are both empty, or updates it otherwise. Without a thread id it builds a
     * thread for the recipients, prepares a message and stores both. Success goes to
     * callback.onCompletion with the thread and the message.
     */
    public void handleDraftMessage(final Context context, String threadId, String messageText, BaseAttachment baseAttachment, boolean isVolatile, String[] proposedRecipients, int priority, CompletionCallback callback) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        if (!StringUtil.isBlank(threadId)) {
            ThreadItem threadItem = MessagingManager.getThreadItem(threadId);
            if (threadItem == null) {
                if (callback != null)
                    CompletionErrors.notifyError(3, "Could not find current conversation to update draft message", callback);
                return;
            }

            if (!MessagingManager.isTransmitAllowed(threadId, null, null)) {
                Logger.w(Pair.create("MessagingManager", "handleDraftMessage"), "EMERGENCY", "not allow to transmit");
                if (callback != null)
                    CompletionErrors.notifyError(30, " contact group not allowed to transmit", callback);
                return;
            }


            // Creating a draft needs recipients and some content, and both are checked before any
            // message is prepared.
            if (!threadItem.hasDraft()) {
                // create draft message
                if (proposedRecipients == null || proposedRecipients.length == 0) {
                    if (callback != null)
                        CompletionErrors.notifyError(5, "Could not find recipients", callback);
                    return;
                }
                if (StringUtil.isBlank(messageText) && baseAttachment == null) {
                    if (callback != null)
                        CompletionErrors.notifyError(2, "message and attachment are empty", callback);
                    return;
                }

                int threadTyp = threadItem.getThreadType();

                String groupName = threadItem.getGroupName();

                BaseMessage message = null;
                // prepareMessageForSending returns a (thread, message) pair; a null pair leaves
                // message null, which the later check turns into code 4.
                Pair threadResponse = b_2.prepareMessageForSending(threadId, true,
                        threadItem, threadTyp, baseAttachment, null, messageText, 3,
                        groupName, priority);
                if (threadResponse != null) {
                    threadItem = (ThreadItem) threadResponse.first;
                    message = (BaseMessage) threadResponse.second;
                }

                // Recipients are resolved after the message is prepared and serve only the
                // server-member test; they are not written onto the thread in this branch.
                Pair itemsPair = app.util.RecipientUtil.parseGroupIdAndRecipient(proposedRecipients == null ? null : android.text.TextUtils.join(",", proposedRecipients));
                Pair resolvedPhones = app.util.RecipientUtil.retrieveGroupContactAndRecipient(SdkEnvironment.sdkState.context, itemsPair);
                if (resolvedPhones == null) {
                    if (callback != null)
                        CompletionErrors.notifyError(5, "Could not find recipients", callback);
                    return;
                }
                List<ContactItem> validatedGroups = (List<ContactItem>) resolvedPhones.first;
                List<PhoneItem> validatedPhones = (List<PhoneItem>) resolvedPhones.second;

                // the draft is stored only when the recipients include groups or server-side members
                boolean hasServerMembers = validatedGroups != null && !validatedGroups.isEmpty();
                if (!hasServerMembers && validatedPhones != null) {
                    for (PhoneItem phoneItem : validatedPhones) {
                        if (phoneItem.isPushedFromServer() || phoneItem.getMgmType() == 1) {
                            hasServerMembers = true;
                            break;
                        }
                    }
                }

                // One error covers a failed preparation, a missing thread and recipients with
                // neither a group nor a server member.
                if (message == null || threadItem == null || !hasServerMembers) {
                    if (callback != null)
                        CompletionErrors.notifyError(4, "Conversation can not be created for current conversation : draft message can not be added", callback);
                    return;
                }

                ThreadDataProvider threadDataProvider = ThreadDataProvider.getInstance();
                // addOrUpdateThread may hand back a different item than it was given, and a null
                // result stops the draft before any message is stored.
                ThreadItem newThreadItem = threadDataProvider.addOrUpdateThread(context, threadItem);
                if (newThreadItem == null) {
                    if (callback != null)
                        CompletionErrors.notifyError(4, "Conversation can not be created for current conversation : draft message can not be added", callback);
                    return;
                }

                // the stored thread id can differ from the initial one
                message._setThreadId(newThreadItem.getId());
                MessageDataProvider messageDataProvider = MessageDataProvider.getInstance();
                messageDataProvider.addMessage(context, message);

                if (callback != null)
                    callback.onCompletion(newThreadItem, message);
            } else {
                // Text and attachment both empty on an existing draft means delete it; when no
                // draft message is found the method returns without calling the callback.
                if (StringUtil.isBlank(messageText) && baseAttachment == null) {
                    // draft message became not valid since message and attachment are both empty
                    // then we delete draft message
                    MessageDataProvider messageDataProvider = MessageDataProvider.getInstance();
                    BaseMessage baseMessage = messageDataProvider.getDraftMessageByThreadId(threadItem.getId());
                    if (baseMessage != null) {
                        // The transmit gate is checked again with the draft's own thread id before
                        // deletion.
                        if (!MessagingManager.isTransmitAllowed(baseMessage.getThreadId(), null, null)) {
                            Logger.w(Pair.create("MessagingManager", "deleteDraftMessage"), "EMERGENCY", "not allow to transmit");
                            if (callback != null)
                                CompletionErrors.notifyError(30, " contact group not allowed to transmit", callback);
                            return;
                        }
                        MessageDataProvider.getInstance().deleteMessage(context, baseMessage);
                        if (callback != null)
                            callback.onCompletion(threadItem, baseMessage);
                    }
                    return;
                }

                // update draft message
                BaseMessage baseMessage = MessagingManager.updateDraftMessage(context, messageText, baseAttachment, threadId);
                // The callback receives the thread fetched at the start of the method, not a
                // reloaded one.
                if (callback != null)
                    callback.onCompletion(threadItem, baseMessage);
            }
        } else {
            // create a new thread by sending a new message then to the recipients list
            if (StringUtil.isBlank(messageText) && baseAttachment == null) {
                if (callback != null)
                    CompletionErrors.notifyError(2, "Message is empty and attachment is null ", callback);
                return;
            }

            if (proposedRecipients == null || proposedRecipients.length == 0) {
                if (callback != null)
                    CompletionErrors.notifyError(5, "Could not find recipients", callback);
                return;
            }

            Pair itemsPair = app.util.RecipientUtil.parseGroupIdAndRecipient(proposedRecipients == null ? null : android.text.TextUtils.join(",", proposedRecipients));
            Pair resolvedPhones = app.util.RecipientUtil.retrieveGroupContactAndRecipient(SdkEnvironment.sdkState.context, itemsPair);
            List<ContactItem> validatedGroups = (List<ContactItem>) resolvedPhones.first;
            List<PhoneItem> validatedPhones = (List<PhoneItem>) resolvedPhones.second;

            // The request is rejected only when both halves are null; an empty list on either side
            // passes through to the transmit gate.
            if (validatedPhones == null && validatedGroups == null) {
                if (callback != null)
                    CompletionErrors.notifyError(5, "Could not find recipients", callback);
                return;
            }

            if (!MessagingManager.isTransmitAllowed(null, validatedPhones, validatedGroups)) {
                Logger.w(Pair.create("MessagingManager", "handleDraftMessage"), "EMERGENCY", "not allow to transmit");
                if (callback != null)
                    CompletionErrors.notifyError(30, " contact group not allowed to transmit", callback);
                return;
            }

            // recipientMode is 0 for exactly one phone and no groups, 1 otherwise: one phone gives
            // 0, two phones give 1, one phone plus a group gives 1.
            int recipientMode = validatedPhones != null && validatedPhones.size() == 1 && (validatedGroups == null || validatedGroups.isEmpty()) ? 0 : 1;

            // The current time in milliseconds, as text, is handed to constructThread as the uuid
            // for the new thread.
            String uuid = String.valueOf(System.currentTimeMillis());
            Pair createThreadResponse = b_2.constructThread(context, validatedPhones,
                    validatedGroups, uuid, isVolatile, recipientMode);
            ThreadItem newThreadItem = (ThreadItem) createThreadResponse.first;

            // constructThread reports whether an existing thread was reused; only then is its id
            // taken, otherwise threadId keeps the blank value it had on entering this branch.
            boolean isPreviousThread = ((Boolean) createThreadResponse.second).booleanValue();
            threadId = !isPreviousThread ? threadId : newThreadItem.getId();

            // Recipients are written onto the thread before the message is prepared, so the type
            // and name read for preparation come from the updated thread.
            b_2.updateThreadRecipients(newThreadItem, validatedPhones, validatedGroups, newThreadItem.getThreadType());
            Pair threadResponse = b_2.prepareMessageForSending(threadId,
                    false, newThreadItem, newThreadItem.getThreadType(), baseAttachment, null, messageText,
                    3, newThreadItem.getGroupName(), priority);
            BaseMessage baseMessage = null;
            if (threadResponse != null) {
                newThreadItem = (ThreadItem) threadResponse.first;
                baseMessage = (BaseMessage) threadResponse.second;
            }

            // the thread is stored only when the recipients include groups or server-side members
            boolean hasServerMembers = validatedGroups != null && !validatedGroups.isEmpty();
            if (!hasServerMembers && validatedPhones != null) {
                for (PhoneItem phoneItem : validatedPhones) {
                    if (phoneItem.isPushedFromServer() || phoneItem.getMgmType() == 1) {
                        hasServerMembers = true;
                        break;
                    }
                }
            }

            // The same server-member rule as the draft branch decides whether anything is stored;
            // on failure the thread from constructThread is not added here.
            if (baseMessage == null || newThreadItem == null || !hasServerMembers) {
                if (callback != null)
                    CompletionErrors.notifyError(4, "Thread can not be created for current conversation", callback);
            } else {

                // we insert the new created threadItem
                ThreadDataProvider threadDataProvider = ThreadDataProvider.getInstance();
                ThreadItem addedThreadItem = threadDataProvider.addOrUpdateThread(context, newThreadItem);
                if (addedThreadItem == null) {
                    if (callback != null) {
                        CompletionErrors.notifyError(4, "Thread can not be created for current conversation", callback);
                    }
                    return;
                }

                // The stored thread's id replaces whatever id the message was prepared with before
                // the message is added.
                baseMessage._setThreadId(addedThreadItem.getId());
                MessageDataProvider messageDataProvider = MessageDataProvider.getInstance();
                messageDataProvider.addMessage(context, baseMessage);

                if (callback != null)
                    callback.onCompletion(addedThreadItem, baseMessage);
            }
        }
    }

    /**
     * Reports whether remote conversations are enabled; it does not look at stored threads.
     */
    public boolean hasMoreConversations(Context context) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        return MessagingManager.isRemoteConversationsEnabled(context);
    }


    /**
     * Reads the thread's hasMoreMessages flag, where only the value 1 counts as true; blank or
     * unknown ids give false.
     */
    public boolean hasMoreMessages(Context context, String conversationId) {
        if (StringUtil.isBlank(conversationId)) {
            return false;
        }
        ThreadItem threadItem = getConversationById(context, conversationId);
        if (threadItem == null) {
            return false;
        }
        return threadItem.hasMoreMessages() == 1;
    }


    /**
     * The same check the admin-only operations in this class apply to the caller.
     */
    public boolean iMAdmin(Context context, String conversationId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        return MessagingManager.isCurrentUserAdmin(context, conversationId);
    }

    /**
     * Adds people or groups to an active conversation. Checks: recipients present (5), id (3),
     * thread active (3), transmit gate (30), broadcast-call initiator, alert type 4, admin in
     * admin-managed groups (26), then resolution (5); InviteParticipantsTask receives the resolved
     * lists.
     */
    public void inviteParticipants(Context context, String[] proposedRecipients, String conversationId,
                                   STWOperationCallback<MessagingError> callback) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        SearchContactManager searchContactManager = SearchContactManager.getInstance();
        CoreConfig sdkState = SdkEnvironment.sdkState;
        SearchContactManager.handleAddSearchContact(sdkState.context, proposedRecipients);
        if (proposedRecipients == null || proposedRecipients.length == 0) {
            if (callback != null)
                OperationErrors.notifyError(5, "No recipient found", callback);
            return;
        }

        if (StringUtil.isBlank(conversationId)) {
            if (callback != null)
                OperationErrors.notifyError(3, "Conversation id is empty", callback);
            return;
        }

        ThreadItem threadItem = MessagingManager.getThreadItem(conversationId);
        if (threadItem == null || !threadItem.isActiveGroup()) {
            if (callback != null)
                OperationErrors.notifyError(3, "Conversation not found or is not active or closed", callback);
            return;
        }

        if (!MessagingManager.isTransmitAllowed(conversationId, null, null)) {
            Logger.w(Pair.create("MessagingManager", "inviteParticipants"), "EMERGENCY", "not allow to transmit");
            if (callback != null)
                OperationErrors.notifyError(30, " contact group not allowed to transmit", callback);
            return;
        }

        // In a broadcast group call only its initiator may invite.
        if (threadItem.isBroadcastGroupCall() && !threadItem.getBroadcastGroupCallInitiator()) {
            if (callback != null)
                OperationErrors.notifyError(26, "You are not allowed to invite participant to this conversation", callback);
            return;
        }

        // Threads with alert type 4 refuse invitations whatever the caller's admin rights.
        if (threadItem.getAlertType() == 4) {
            if (callback != null)
                OperationErrors.notifyError(26, "You are not allowed to invite participant to this conversation", callback);
            return;
        }


        // Outside admin-managed groups every participant passes this step.
        if (MessagingManager.isAdminManagedGroup(conversationId)) {
            if (!MessagingManager.isCurrentUserAdmin(context, conversationId)) {
                if (callback != null)
                    OperationErrors.notifyError(26, "You are not allowed to invite participant to this conversation", callback);
                return;
            }
        }

        Pair members = app.util.RecipientUtil.parseGroupIdAndRecipient(proposedRecipients == null ? null : android.text.TextUtils.join(",", proposedRecipients));
        Pair resolvedMembers = app.util.RecipientUtil.retrieveGroupContactAndRecipient(sdkState.context, members);

        if (resolvedMembers == null) {
            if (callback != null)
                OperationErrors.notifyError(5, "No recipient found", callback);
            return;
        }


        List<ContactItem> validatedGroups = (List<ContactItem>) resolvedMembers.first;
        List<PhoneItem> validatedPhones = (List<PhoneItem>) resolvedMembers.second;

        ExecutorHolder.executor.execute(new InviteParticipantsTask(context, threadItem, validatedPhones, validatedGroups, callback));
    }


    public boolean isConversationSupportGroupAdmin(Context context, String conversationId) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        return MessagingManager.isAdminManagedGroup(conversationId);
    }

    public boolean isImSendingAvailable() {
        NetworkManager networkManager = NetworkManager.getInstance();
        return networkManager.imSendingAvailable();
    }

    /**
     * Reads the locally stored ReadReceiptStatus, defaulting to
     * AppResources.defaultReadReceiptStatus; enableMessageReadConfirmation only sends a request
     * and does not write this key itself.
     */
    public boolean isMessageReadConfirmationEnabled(Context context) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        PreferenceStore securedMemoryPreferences = PreferenceStore.getPreferences(context);
        return securedMemoryPreferences.getBoolean("ReadReceiptStatus", AppResources.defaultReadReceiptStatus);
    }

    /**
     * Defaults to false when AllowMessageRequiresAck was never stored.
     */
    public boolean isMessageRequireAckAllowed(Context context) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        PreferenceStore securedMemoryPreferences = PreferenceStore.getPreferences(context);
        return securedMemoryPreferences.getBoolean("AllowMessageRequiresAck", false);
    }

    /**
     * SMS counts as available when a status exists, is declared after FLIGHT_MODE in NetworkStatus
     * (enum compareTo follows declaration order) and is not WIFI_ONLY; FLIGHT_MODE and every
     * constant declared before it fail.
     */
    public boolean isSmsSendingAvailable() {
        NetworkManager networkManager = NetworkManager.getInstance();
        Logger.d(Pair.create("NetworkManager", "smsSendingAvailable"), "NETWORK", "SMS Status polled");
        NetworkStatus networkStatus = networkManager.getCurrentNetworkStatus(false);
        return networkStatus != null && networkStatus.compareTo(NetworkStatus.FLIGHT_MODE) > 0 && networkStatus != NetworkStatus.WIFI_ONLY;
    }

    public void leaveGroupConversation(Context context, String conversationId, STWOperationCallback<MessagingError> callback) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        MessagingManager.leaveConversation(context, conversationId, callback);
    }

    /**
     * Leaving, loading and loading more are forwarded to MessagingManager without local checks;
     * loadMoreMessages differs from loadMessages only by passing true.
     */
    public void loadMessages(Context context, String conversationId, ILoadMessages callback) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        MessagingManager.loadConversationMessages(context, conversationId, false, callback);
    }

    public void loadMoreMessages(Context context, String conversationId, ILoadMessages callback) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        MessagingManager.loadConversationMessages(context, conversationId, true, callback);
    }


    /**
     * Marks every message of a thread read off the calling thread. A thread whose unread counter
     * is already 0 is reported with code 8 instead of queuing a task.
     */
    public void readAllMessagesOfConversation(Context context, String threadId, final STWOperationCallback<MessagingError> callback) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        if (StringUtil.isBlank(threadId)) {
            if (callback != null)
                OperationErrors.notifyError(3, "Conversation id is empty", callback);
            return;
        }

        ThreadItem threadItem = MessagingManager.getThreadItem(threadId);
        if (threadItem == null) {
            if (callback != null)
                OperationErrors.notifyError(3, "Conversation not found", callback);
            return;
        }

        if (threadItem.getUnreadCount() == 0) {
            if (callback != null)
                OperationErrors.notifyError(8, "No unread message found", callback);
            return;
        }

        ExecutorHolder.executor.execute(new MarkThreadMessagesReadTask(context, threadItem, callback));
    }

    /**
     * An empty list returns without calling the callback at all; otherwise MarkMessagesReadTask
     * receives the list as given.
     */
    public void readMessages(Context context, List<BaseMessage> messages, final STWOperationCallback<MessagingError> callback) {
        if (!CommonUtil.isNotEmpty(messages))
            return;

        MessagingManager messagingManager = MessagingManager.INSTANCE;

        if (!CommonUtil.isNotEmpty(messages) && callback != null) {
            OperationErrors.notifyError(2, "Message not found", callback);
        }

        ExecutorHolder.executor.execute(new MarkMessagesReadTask(context, messages, callback));
    }

    /**
     * Replaces the single global conversation listener; a second registration overwrites the first
     * rather than adding to it.
     */
    public void registerToConversation(IConversationObservable listener) {
        MessagingManager.INSTANCE.listener = listener;
    }

    /**
     * Adds the listener to the per-conversation set in MessagingManager's shared map, creating the
     * set on first use; blank ids are ignored. The set is a HashSet, so registering the same
     * listener twice for one conversation keeps one entry.
     */
    public void registerToConversation(String conversationId, IConversationObservable listener) {
        if (StringUtil.isBlank(conversationId)) {
            return;
        }
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        ConcurrentSkipListMap<String, Set<IConversationObservable>> observersByConversation = messagingManager.observersByConversation;
        // No set yet for this conversation: a new set holding just this listener is stored and the
        // method ends.
        if (observersByConversation.size() == 0
                || !observersByConversation.containsKey(conversationId)) {
            Set<IConversationObservable> iConversationObservables = new HashSet<>();
            iConversationObservables.add(listener);
            observersByConversation.put(conversationId, iConversationObservables);
            return;
        }
        Set<IConversationObservable> conversationObservableSet = observersByConversation.get(conversationId);
        if (conversationObservableSet == null) {
            conversationObservableSet = new HashSet<>();
            conversationObservableSet.add(listener);
            observersByConversation.put(conversationId, conversationObservableSet);
        } else {
            // The set is modified in place, so putting it back under the same key keeps the
            // mapping unchanged.
            if (!conversationObservableSet.contains(listener)) {
                conversationObservableSet.add(listener);
                observersByConversation.put(conversationId, conversationObservableSet);
            }
        }
    }

    /**
     * Adds the settings listener to MessagingManager.pendingRequests; unregisterToMessagingSetting
     * removes it from the same collection.
     */
    public void registerToMessagingSetting(IMessagingSettingsListener listener) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        messagingManager.pendingRequests.add(listener);
    }

    /**
     * Removes contact groups from an admin-managed group. Each requested id must occur in the
     * thread's stored group id string or nothing is queued; GroupMembersAddTask then receives the
     * ids unchanged.
     */
    public void removeGroupsFromConversation(Context context, String conversationId, List<String> groupIds,
                                             STWOperationCallback<MessagingError> callback) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        if (StringUtil.isBlank(conversationId)) {
            if (callback != null)
                OperationErrors.notifyError(3, "Conversation id is empty", callback);
            return;
        }
        if (groupIds == null || groupIds.size() == 0) {
            if (callback != null)
                OperationErrors.notifyError(5, "list of groups is empty", callback);
            return;
        }
        ThreadItem threadItem = MessagingManager.getThreadItem(conversationId);
        if (threadItem == null) {
            if (callback != null)
                OperationErrors.notifyError(3, "Conversation not found", callback);
            return;
        }
        boolean isManagedGroup = MessagingManager.isAdminManagedGroup(conversationId);
        // Thread type 2, an active group, an admin-managed group and an admin caller are combined
        // into one test with a single code 26 message.
        if (threadItem.getThreadType() != 2 || !threadItem.isActiveGroup()
                || !isManagedGroup || !MessagingManager.isCurrentUserAdmin(context, conversationId)) {
            if (callback != null)
                OperationErrors.notifyError(26, "You are not allowed to remove groups from this conversation", callback);
            return;
        }

        String existingGroups = threadItem.getGroupContactIds();
        if (StringUtil.isBlank(existingGroups)) {
            if (callback != null)
                OperationErrors.notifyError(26, "No groups found in this conversation", callback);
            return;
        }

        // Example: a request [g1, g3] on a thread whose stored ids hold only g1 fails on g3 before
        // any task is created, so g1 stays too.
        Iterator<String> iterator = groupIds.iterator();
        while (iterator.hasNext()) {
            if (!existingGroups.contains(iterator.next())) {
                if (callback != null)
                    OperationErrors.notifyError(26, "Some groups are not not part of this conversation", callback);
                return;
            }
        }

        ExecutorHolder.executor.execute(new GroupMembersAddTask(context, conversationId, groupIds, callback));

    }

    /**
     * Wraps the one number in a list for MessagingManager.removeRegularAdmins; only a blank number
     * is caught here.
     */
    public void removeRegularAdmin(Context context, String conversationId, String admisPhoneNumber,
                                   STWOperationCallback<MessagingError> callback) {
        if (StringUtil.isBlank(admisPhoneNumber)) {
            if (callback != null)
                OperationErrors.notifyError(5, "adminPhoneNumber is empty", callback);
            return;
        }
        List<String> admin = new ArrayList<>();
        admin.add(admisPhoneNumber);
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        MessagingManager.removeRegularAdmins(context, conversationId, admin, callback);
    }

    public void removeRegularAdmins(Context context, String conversationId, List<String> admisPhoneNumbers,
                                    STWOperationCallback<MessagingError> callback) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        MessagingManager.removeRegularAdmins(context, conversationId, admisPhoneNumbers, callback);
    }

    /**
     * Removes one member from an admin-managed group. The transmit gate is checked right after the
     * id, before the number and membership checks, and the caller cannot remove their own number
     * here.
     */
    public void removeUserFromGroupConversation(Context context, String threadId, String phoneNumber,
                                                STWOperationCallback<MessagingError> callback) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        if (StringUtil.isBlank(threadId)) {
            if (callback != null)
                OperationErrors.notifyError(3, "Conversation id is empty", callback);
            return;
        }

        if (!MessagingManager.isTransmitAllowed(threadId, null, null)) {
            Logger.w(Pair.create("MessagingManager", "handleRemoveUserFromGroupConversation"), "EMERGENCY", "not allow to transmit");
            if (callback != null)
                OperationErrors.notifyError(30, " contact group not allowed to transmit", callback);
            return;
        }

        if (StringUtil.isBlank(phoneNumber)) {
            if (callback != null)
                OperationErrors.notifyError(5, "The msisdn to be removed is empty", callback);
            return;
        }
        // Same eligibility rule as assignNewRegularAdmins: a stored phone pushed from the server
        // or with mgm type 1, but failure uses code 28 here.
        PhoneItem phoneItem = PhoneDataProvider.getInstance().getPhoneByNumber(phoneNumber);
        if (phoneItem == null || (!phoneItem.isPushedFromServer() && phoneItem.getMgmType() != 1)) {
            if (callback != null)
                OperationErrors.notifyError(28, "The recipient cannot be removed", callback);
            return;
        }
        ThreadItem threadItem = MessagingManager.getThreadItem(threadId);
        if (threadItem == null) {
            if (callback != null)
                OperationErrors.notifyError(3, "Conversation not found", callback);
            return;
        }
        if (threadItem.getThreadType() != 2 || !threadItem.isActiveGroup()) {
            if (callback != null)
                OperationErrors.notifyError(26, "You are not allowed to remove a recipient from a none group or inactive or closed conversation", callback);
            return;
        }

        if (!MessagingManager.isAdminManagedGroup(threadId)) {
            if (callback != null)
                OperationErrors.notifyError(26, "You are not allowed to remove a recipient from a conversation that does not " +
                        "support this feature", callback);
            return;
        }

        // check user identity to see if it is admin
        if (!MessagingManager.isCurrentUserAdmin(context, threadId)) {
            if (callback != null)
                OperationErrors.notifyError(26, "You are not allowed to remove a recipient from this conversation", callback);
            return;
        }

        // check user identity of this phone number to see if it is admin
        int adminLevel = MessagingManager.getUserAdminLevel(context, phoneNumber, threadId);
        // The target's level comes from getUserAdminLevel; -1 and 1 block removal while any other
        // level proceeds.
        if (adminLevel == -1 || adminLevel == 1) {
            if (callback != null)
                OperationErrors.notifyError(26, "You are not allowed to remove this recipient from this conversation", callback);
            return;
        }
        // Compared with the account user name by exact String.equals; a match is sent to
        // leaveGroupConversation instead.
        if (phoneNumber.equals(AccountManager.INSTANCE.getUserName(context))) {
            if (callback != null)
                OperationErrors.notifyError(26, "Please use the leaveGroupConversation method instead", callback);
            return;
        }

        ExecutorHolder.executor.execute(new LeaveGroupTask(context, threadItem, phoneNumber, callback));
    }

    public void resendMessage(Context context, String messageId, CompletionCallback callback) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        MessagingManager.resendMessage(context, messageId, callback);
    }

    /**
     * Searches conversations with call_out = 0. A blank query returns every such thread joined to
     * its last message; otherwise a UNION ALL subquery gathers matches from message bodies and
     * group names, participant names, and file names in type 9 attachments, then groups by
     * thread_id so each thread appears once, newest server_date first.
     */
    public List<ThreadItem> searchConversation(Context context, String selection) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        ThreadDataProvider threadDataProvider = ThreadDataProvider.getInstance();
        Cursor cursor = null;
        String whereClause;
        String tables;
        String groupBy;
        String having;
        String orderBy;
        String[] columns;
        String[] selectionArgs;
        if (StringUtil.isBlank(selection)) {
            Logger.d(Pair.create("LocalThreadDao", "queryThreadsCursorBySelection"), "THREAD|THREAD_DB_OPERATION",
                    "Get ThreadsCursor By Selection : selection is empty => result is all threads with last message ");
            columns = new String[]{"message._id AS id_messages", "thread.*", "message.*", "1 AS priority"};
            // The ordering lives inside the where text, and the display_sms_message preference
            // picks which last-message column and date drive it: 1 uses last_message_id and date,
            // anything else last_mgm_message_id and mgm_date.
            whereClause = "thread.call_out  = 0 AND  message._id = thread.last_message_id and "
                    .concat(PreferenceStore.getPreferences(context).getInt(0, "display_sms_message") == 1
                    ? "thread.last_message_id = message._id order by thread.date desc"
                    : "thread.last_mgm_message_id = message._id order by thread.mgm_date desc");
            tables = "threads as thread,messages as message";
            groupBy = null;
            having = null;
            orderBy = null;
            selectionArgs = null;
        } else {
            // The text is passed as a bound GLOB argument, so quotes, underscores and percent signs
            // stay as typed.
            String escapedSelection = selection;
            if (escapedSelection.contains("_")) {
                Logger.d(Pair.create("LocalThreadDao", "queryThreadsCursorBySelection"), "THREAD|THREAD_DB_OPERATION",
                        Intrinsics.stringPlus(" selection = ", escapedSelection));
            }
            if (escapedSelection.contains("%")) {
                Logger.d(Pair.create("LocalThreadDao", "queryThreadsCursorBySelection"), "THREAD|THREAD_DB_OPERATION",
                        Intrinsics.stringPlus(" selection = ", escapedSelection));
            }
            Logger.d(Pair.create("LocalThreadDao", "queryThreadsCursorBySelection"), "THREAD|THREAD_DB_OPERATION",
                    Intrinsics.stringPlus(" selection = ", escapedSelection));
            // If normalize yields a blank string the raw input is searched instead, so the
            // patterns are never built around an empty term.
            String normalizedSelection = StringUtil.normalize(escapedSelection);
            if (StringUtil.isBlank(normalizedSelection)) {
                normalizedSelection = escapedSelection;
            }
            Logger.d(Pair.create("LocalThreadDao", "queryThreadsCursorBySelection"), "THREAD|THREAD_DB_OPERATION",
                    StringUtils.concat("Get ThreadsCursor By Selection : do search with selection  = \"", escapedSelection,
                    "\" , and selectionNormalized = \"", normalizedSelection, "\""));
            // The eleven arguments map to the placeholders in order: the first three feed the
            // priority CASE, the body test and the group name test; the next seven feed the
            // participant name tests, starting the match after a space, hyphen, en dash, em dash,
            // at the very start, after a line break or after an opening parenthesis; the last
            // matches text after a "fileName":" key in the attachment extra.
            selectionArgs = new String[]{PreferenceStore.wrap("*", normalizedSelection, "*"), PreferenceStore.wrap("*", normalizedSelection, "*"),
                    PreferenceStore.wrap("*", normalizedSelection, "*"), PreferenceStore.wrap("* ", normalizedSelection, "*"),
                    PreferenceStore.wrap("*-", normalizedSelection, "*"), PreferenceStore.wrap("*\u2013", normalizedSelection, "*"),
                    PreferenceStore.wrap("*\u2014", normalizedSelection, "*"), normalizedSelection + "*",
                    PreferenceStore.wrap("*\r\n", normalizedSelection, "*"), PreferenceStore.wrap("*(", normalizedSelection, "*"),
                    PreferenceStore.wrap("*\"fileName\":\"", normalizedSelection, "*")};
            // HAVING MAX(priority) together with GROUP BY thread_id collapses the UNION rows to
            // one row per thread.
            having = "MAX(priority)";
            orderBy = "server_date DESC";
            groupBy = "thread_id";
            // In the first branch a body match scores 2 and a group-name-only match 1;
            // participant-name matches score 1 and file-name matches 2. GLOB is case-sensitive, so
            // "Anna" does not find "anna".
            tables = "(  SELECT M._id AS id_messages,  T.*,  M.*,  (CASE WHEN (M.body GLOB ?  ) THEN 2 ELSE 1  END) AS priority  FROM threads T  INNER JOIN messages M  ON T.thread_id = M.ref_thread_id WHERE T.call_out  = 0 AND  M.hidden = 0 AND (  M.body GLOB ?  OR  T.group_name GLOB ?  )  UNION ALL  SELECT M._id AS id_messages,  T.*,  M.*,  1 AS priority  FROM threads T  INNER JOIN messages M  ON T.last_message_id = M._id WHERE T.call_out  = 0 AND (T.thread_participants_name GLOB ?  OR T.thread_participants_name GLOB ?  OR T.thread_participants_name GLOB ?  OR T.thread_participants_name GLOB ?  OR T.thread_participants_name GLOB ?  OR T.thread_participants_name GLOB ?  OR T.thread_participants_name GLOB ? ) UNION ALL  SELECT M._id AS id_messages,  T.*,  M.*,  2 AS priority  FROM threads T  INNER JOIN messages M  ON T.thread_id = M.ref_thread_id INNER JOIN attachments A  ON M.ref_attachment_id = A.attachment_id WHERE T.call_out  = 0 AND A.type = 9 AND  A.extra GLOB ?  AND  M.hidden = 0 ORDER BY id_messages DESC  ) ";
            columns = null;
            whereClause = null;
        }
        SupportSQLiteDatabase database = DatabaseManager.getDatabase();
        QueryBuilder queryBuilder = new QueryBuilder(tables);
        queryBuilder.columns = columns;
        queryBuilder.selection = whereClause;
        queryBuilder.selectionArgs = selectionArgs;
        queryBuilder.groupBy = groupBy;
        queryBuilder.having = having;
        queryBuilder.orderBy = orderBy;
        Cursor result = database.query(queryBuilder.build());
        if (result == null) {
            Logger.d(Pair.create("LocalThreadDao", "queryThreadsCursorBySelection"), "THREAD|THREAD_DB_OPERATION",
                    "cursor thread id is null");
        } else {
            Logger.d(Pair.create("LocalThreadDao", "queryThreadsCursorBySelection"), "THREAD|THREAD_DB_OPERATION",
                    "cursor thread id is not null : count = " + result.getCount());
            cursor = result;
        }
        // A null cursor is passed straight to toThreadItemSearchList, which is why the close below
        // is guarded.
        List<ThreadItem> itemList = (List) MessagingManager.toThreadItemSearchList(cursor);

        if (cursor != null) {
            cursor.close();
        }
        return itemList;
    }

    /**
     * Finds threads holding attachments of a file kind. Text starting with a dot is a
     * comma-separated list of extensions matched against the end of original_path, e.g.
     * ".pdf,.doc" binds "%.pdf" and "%.doc"; any other text is a MIME major type, e.g. "image"
     * binds "image/%". A blank selection hands a null cursor to the search-list conversion.
     */
    public List<ThreadItem> searchConversationContainsFile(Context context, String selection) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        ThreadDataProvider threadDataProvider = ThreadDataProvider.getInstance();
        Cursor cursor = null;
        if (StringUtil.isBlank(selection)) {
            Logger.w(Pair.create("LocalThreadDao", "queryThreadsCursorByFileType"), "THREAD|THREAD_DB_OPERATION",
                    "Get Threads Cursor By FileType : selection is null ");
        } else {
            SupportSQLiteDatabase database = DatabaseManager.getDatabase();
            ArrayList<String> selectionArgList = new ArrayList<>();
            String subQuery;
            if (selection.startsWith(".")) {
                String[] extensions = selection.split(",");
                selectionArgList.add("%" + extensions[0]);
                String extensionQuery = " (  SELECT *  FROM attachments,messages WHERE attachments.attachment_id = messages.ref_attachment_id AND  ( attachments.original_path like ? ";
                for (int i = 1; i < extensions.length; i++) {
                    extensionQuery = extensionQuery + " OR attachments.original_path like ? ";
                    selectionArgList.add("%" + extensions[i]);
                }
                // The extra parenthesis closes the OR group opened after AND, so both branches end
                // with only the subquery's own parenthesis open for the table text below.
                subQuery = extensionQuery + " )";
            } else {
                selectionArgList.add(selection.concat("/%"));
                subQuery = " (  SELECT *  FROM attachments,messages WHERE attachments.attachment_id = messages.ref_attachment_id AND  attachments.attachment_mime_type like ? ";
            }
            // The subquery is joined to threads on ref_thread_id and grouped by thread, newest
            // attachment message first.
            String tables = subQuery + " )  AS  attachment_message ,threads";
            String[] selectionArgs = selectionArgList.toArray(new String[selectionArgList.size()]);
            QueryBuilder queryBuilder = new QueryBuilder(tables);
            queryBuilder.selection = "threads.thread_id =  attachment_message.ref_thread_id";
            queryBuilder.selectionArgs = selectionArgs;
            queryBuilder.groupBy = "threads.thread_id";
            queryBuilder.orderBy = "attachment_message._id  DESC";
            Cursor result = database.query(queryBuilder.build());
            if (result == null) {
                Logger.d(Pair.create("LocalThreadDao", "queryThreadsCursorByFileType"), "THREAD|THREAD_DB_OPERATION",
                        "cursor thread id is null");
            } else {
                Logger.d(Pair.create("LocalThreadDao", "queryThreadsCursorByFileType"), "THREAD|THREAD_DB_OPERATION",
                        "cursor thread id is not null :" + result.getCount());
                cursor = result;
            }
        }
        List<ThreadItem> itemList = (List) MessagingManager.toThreadItemSearchList(cursor);

        if (cursor != null) {
            cursor.close();
        }
        return itemList;
    }

    /**
     * Searches call_out = 1 conversations by contact display name or by recipient number. A blank
     * query returns every call_out = 1 thread with its last message, ordered by the
     * display_sms_message preference as in searchConversation.
     */
    public List<ThreadItem> searchExternalConversations(Context context, String selection) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        ThreadDataProvider threadDataProvider = ThreadDataProvider.getInstance();
        Cursor cursor = null;
        String[] columns;
        String tables;
        String groupBy;
        String orderBy;
        String whereClause;
        String[] selectionArgs;
        if (StringUtil.isBlank(selection)) {
            Logger.d(Pair.create("LocalThreadDao", "queryCallOutThreadsCursorBySelection"),
                    "THREAD|THREAD_DB_OPERATION",
                    "Get CallOutThreadsCursor By Selection : selection is empty => result is all call out threads with last message ");
            columns = new String[]{"message._id AS id_messages", "thread.*", "message.*"};
            whereClause = " message._id = thread.last_message_id and thread.call_out = 1 and "
                    .concat(PreferenceStore.getPreferences(context).getInt(0, "display_sms_message") == 1
                    ? "thread.last_message_id = message._id order by thread.date desc"
                    : "thread.last_mgm_message_id = message._id order by thread.mgm_date desc");
            tables = "threads as thread,messages as message";
            groupBy = null;
            orderBy = null;
            selectionArgs = null;
        } else {
            String escapedSelection = selection;
            if (escapedSelection.contains("_")) {
                Logger.d(Pair.create("LocalThreadDao", "queryCallOutThreadsCursorBySelection"),
                        "THREAD|THREAD_DB_OPERATION", Intrinsics.stringPlus(" selection = ", escapedSelection));
            }
            if (escapedSelection.contains("%")) {
                Logger.d(Pair.create("LocalThreadDao", "queryCallOutThreadsCursorBySelection"),
                        "THREAD|THREAD_DB_OPERATION", Intrinsics.stringPlus(" selection = ", escapedSelection));
            }
            Logger.d(Pair.create("LocalThreadDao", "queryCallOutThreadsCursorBySelection"),
                    "THREAD|THREAD_DB_OPERATION", Intrinsics.stringPlus(" selection = ", escapedSelection));
            String normalizedSelection = StringUtil.normalize(escapedSelection);
            if (StringUtil.isBlank(normalizedSelection)) {
                normalizedSelection = escapedSelection;
            }
            Logger.d(Pair.create("LocalThreadDao", "queryCallOutThreadsCursorBySelection"),
                    "THREAD|THREAD_DB_OPERATION",
                    StringUtils.concat("Get CallOutThreadsCursor By Selection : do search with selection  = \"", escapedSelection,
                    "\" , and selectionNormalized = \"", normalizedSelection, "\""));
            // Twelve arguments: the first six match display_name after a space, hyphen, en dash,
            // em dash, anywhere, or after a line break; the last six repeat those prefixes for
            // recipient_ids with every space removed from the term, e.g. "06 12" is searched as
            // "*0612*".
            selectionArgs = new String[]{PreferenceStore.wrap("* ", normalizedSelection, "*"), PreferenceStore.wrap("*-", normalizedSelection, "*"),
                    PreferenceStore.wrap("*\u2013", normalizedSelection, "*"), PreferenceStore.wrap("*\u2014", normalizedSelection, "*"),
                    PreferenceStore.wrap("*", normalizedSelection, "*"), PreferenceStore.wrap("*\r\n", normalizedSelection, "*"),
                    "* " + normalizedSelection.replaceAll(" ", "") + "*", "*-" + normalizedSelection.replaceAll(" ", "") + "*",
                    "*\u2013" + normalizedSelection.replaceAll(" ", "") + "*", "*\u2014" + normalizedSelection.replaceAll(" ", "") + "*",
                    "*" + normalizedSelection.replaceAll(" ", "") + "*", "*\r\n" + normalizedSelection.replaceAll(" ", "") + "*"};
            // The first branch reaches a display name only through a phone whose international
            // number equals the thread's recipient_ids and a contact sharing that phone's
            // system_contact_id; the second branch tests recipient_ids directly. Grouping by
            // thread_id keeps one row per thread.
            tables = " (  SELECT M._id AS id_messages,  T.*,  M.*  FROM (((threads T  INNER JOIN messages M  ON T.last_message_id = M._id)  INNER JOIN phones P  ON T.recipient_ids = P.international_number)  INNER JOIN contacts C  ON C.system_contact_id = P.system_contact_id)  WHERE  T.call_out  = 1 AND ( C.display_name GLOB ?  OR C.display_name GLOB ?  OR C.display_name GLOB ?  OR C.display_name GLOB ?  OR C.display_name GLOB ?  OR C.display_name GLOB ? ) UNION ALL  SELECT M._id AS id_messages,  T.*,  M.*  FROM threads T  INNER JOIN messages M  ON T.last_message_id = M._id WHERE T.call_out  = 1 AND ( T.recipient_ids GLOB ?  OR T.recipient_ids GLOB ?  OR T.recipient_ids GLOB ?  OR T.recipient_ids GLOB ?  OR T.recipient_ids GLOB ?  OR T.recipient_ids GLOB ? ) ORDER BY id_messages DESC  ) ";
            orderBy = "id_messages DESC";
            whereClause = null;
            groupBy = "thread_id";
            columns = null;
        }
        SupportSQLiteDatabase database = DatabaseManager.getDatabase();
        QueryBuilder queryBuilder = new QueryBuilder(tables);
        queryBuilder.columns = columns;
        queryBuilder.selection = whereClause;
        queryBuilder.selectionArgs = selectionArgs;
        queryBuilder.groupBy = groupBy;
        queryBuilder.orderBy = orderBy;
        Cursor result = database.query(queryBuilder.build());
        if (result == null) {
            Logger.d(Pair.create("LocalThreadDao", "queryCallOutThreadsCursorBySelection"),
                    "THREAD|THREAD_DB_OPERATION", "cursor call out thread id is null");
        } else {
            Logger.d(Pair.create("LocalThreadDao", "queryCallOutThreadsCursorBySelection"),
                    "THREAD|THREAD_DB_OPERATION",
                    "cursor call out thread id is not null : count = " + result.getCount());
            cursor = result;
        }
        List<ThreadItem> itemList = (List) MessagingManager.toThreadItemSearchList(cursor);

        if (cursor != null) {
            cursor.close();
        }
        return itemList;
    }

    /**
     * Both send overloads forward to MessagingManager without local validation; this one targets
     * an existing conversation, the next one recipients with a thread type and an acknowledgement
     * flag.
     */
    public void sendMessage(String conversationId, BaseAttachment attachment, String messageBody, boolean isEmergency, int priority, CompletionCallback callback) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        MessagingManager.sendMessageToConversation(conversationId, attachment, messageBody, isEmergency, priority, callback);
    }

    public void sendMessage(String conversationId, BaseAttachment attachment, String[] proposedRecipients, int threadType,
                            String messageBody, boolean isEmergency, boolean reveiverAckRequested, int priority, CompletionCallback callback) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        MessagingManager.sendMessageToUsers(conversationId, attachment, proposedRecipients, threadType,
                messageBody, isEmergency, reveiverAckRequested, priority, callback);
    }

    /**
     * Reports a voice message as played. A blank id fails with code 2; an unknown message skips
     * the transmit gate and the task is still queued with the id.
     */
    public void sendVoiceMessagePlayed(Context context, String messageId,
                                       final STWOperationCallback<MessagingError> callback) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        if (StringUtil.isBlank(messageId)) {
            if (callback != null)
                OperationErrors.notifyError(2, "Message id is empty", callback);
            return;
        }
        BaseMessage message = STWMessagingManager.getInstance().getMessageById(context, messageId);
        if (message != null && !MessagingManager.isTransmitAllowed(message.getThreadId(), null, null)) {
            Logger.w(Pair.create("MessagingManager", "sendVoiceMessagePlayed"), "EMERGENCY", "not allow to transmit");
            if (callback != null)
                OperationErrors.notifyError(30, " contact group not allowed to transmit", callback);
            return;
        }
        ExecutorHolder.executor.execute(new ThreadTask(context, messageId, callback));
    }

    /**
     * Stores the auto-deletion date under setting_storage_auto_deletion_date without the
     * settings-permission check that setVoiceMessageAudioSetting applies.
     */
    @Deprecated
    public void setMessageAutoDeletionDate(Context context, long localDate) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        PreferenceStore securedMemoryPreferences = PreferenceStore.getPreferences(context);
        securedMemoryPreferences.putLong("setting_storage_auto_deletion_date", localDate);
    }

    /**
     * Accounts that may not change settings only get a log warning, since this method has no
     * callback; otherwise the value is written through IntPreferenceWriter under the key
     * getVoiceMessageAudioSettings reads.
     */
    public void setVoiceMessageAudioSetting(Context context, int setting) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        boolean isSettingsModificationAllowed = app.account.AccountManager.INSTANCE.isSettingsModificationAllowed(context);
        if (!isSettingsModificationAllowed) {
            Logger.w(Pair.create("MessagingManager", "setVoiceMessageAudioSetting"), "MESSAGE", "Settings modification is not allowed");
            return;
        }
        PreferenceStore preferences = PreferenceStore.getPreferences(context);
        IntPreferenceWriter.putInt(preferences, setting, "setting_voice_message_action_mode");
    }

    /**
     * Clears the global listener only when it equals the one passed; any other listener leaves it
     * in place.
     */
    public void unregisterToConversation(IConversationObservable listener) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        IConversationObservable conversationObservable = messagingManager.listener;
        if (conversationObservable != null) {
            if (conversationObservable.equals(listener)) messagingManager.listener = null;
        }
    }

    /**
     * Removes the listener from the conversation's set and drops the key once the set is empty, so
     * no empty set is left in the map after this call; blank or unknown ids return silently.
     */
    public void unregisterToConversation(String conversationId, IConversationObservable listener) {
        if (StringUtil.isBlank(conversationId)) {
            return;
        }
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        ConcurrentSkipListMap<String, Set<IConversationObservable>> observersByConversation = messagingManager.observersByConversation;
        if (observersByConversation.size() == 0
                || !observersByConversation.containsKey(conversationId)) {
            return;
        }
        Set<IConversationObservable> conversationObservableSet = observersByConversation.get(conversationId);
        if (conversationObservableSet == null) {
            // we must delete key "conversationId"
            observersByConversation.remove(conversationId);
        } else {
            conversationObservableSet.remove(listener);
            // if conversationObservableSet will be empty and then we must delete key "conversationId" besides we update it
            if (conversationObservableSet.isEmpty()) {
                observersByConversation.remove(conversationId);
            } else {
                observersByConversation.put(conversationId, conversationObservableSet);
            }
        }
    }

    public void unregisterToMessagingSetting(IMessagingSettingsListener listener) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        messagingManager.pendingRequests.remove(listener);
    }

    /**
     * Writes available_only_recipient as 1 when available and 2 otherwise through
     * ThreadDataProvider.updateThread, on the calling thread.
     */
    public void updateConversationAvailability(Context context, ThreadItem threadItem, boolean available) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        ContentValues values = new ContentValues();
        int value = available ? 1 : 2;
        values.put("available_only_recipient", value);
        ThreadDataProvider.getInstance().updateThread(context, threadItem, values);
    }

    /**
     * Forwards messages to recipients instead of a thread; priority and conversationId pass
     * through to MessagingManager.forwardMessages. Empty recipients fail with code 5 and empty ids
     * with code 2, both through CompletionErrors.
     */
    public void forwardMessages(Context context, List<String> messageIds, String[] proposedRecipients, int priority, String conversationId, CompletionCallback callback) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        if (proposedRecipients == null || proposedRecipients.length == 0) {
            if (callback != null) {
                CompletionErrors.notifyError(5, "users and/or groups are null or empty", callback);
            }
            return;
        }

        if (!CommonUtil.isNotEmpty(messageIds)) {
            if (callback != null) {
                CompletionErrors.notifyError(2, "No messages to send", callback);
            }
            return;
        }

        messagingManager.forwardMessages(context, null, messageIds, 0, proposedRecipients, priority, conversationId, callback);
    }

    /**
     * Paged form of getAllConversations: call type -1 with offset and limit handed to
     * getThreadsCursorByCallTypeAndPage.
     */
    public List<ThreadItem> getAllConversations(Context context, int offset, int limit) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        CachedItemsCursor threadItems = ThreadDataProvider.getInstance().getThreadsCursorByCallTypeAndPage(-1, offset, limit);
        List<ThreadItem> itemList = MessagingManager.toThreadItemList(threadItems);
        threadItems.cursor.close();
        return itemList;
    }

    /**
     * Paged form of getCompanyConversations with call type 0.
     */
    public List<ThreadItem> getCompanyConversations(Context context, int offset, int limit) {
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        CachedItemsCursor threadItemsCursor = ThreadDataProvider.getInstance().getThreadsCursorByCallTypeAndPage(0, offset, limit);
        List<ThreadItem> itemList = MessagingManager.toThreadItemList(threadItemsCursor);
        threadItemsCursor.cursor.close();
        return itemList;
    }

    /**
     * Deletes each non-null message with a non-blank id through the single-message overload, so
     * every message gets its own checks and task and the shared callback can be notified once per
     * message. An empty list returns without any callback.
     */
    public void deleteMessage(Context context, List<BaseMessage> messages, STWOperationCallback<MessagingError> callback) {
        if (!CommonUtil.isNotEmpty(messages)) {
            return;
        }
        for (BaseMessage message : messages) {
            if (message != null && !StringUtil.isBlank(message.getId())) {
                deleteMessage(context, message.getId(), callback);
            }
        }
    }

    /**
     * Drops every listener registered for the conversation at once, unlike the two-argument
     * overload.
     */
    public void unregisterToConversation(String conversationId) {
        if (StringUtil.isBlank(conversationId)) {
            return;
        }
        MessagingManager.INSTANCE.observersByConversation.remove(conversationId);
    }

    /**
     * Forwards sendAuditTrail as false to the five-argument overload.
     */
    public void assignNewRegularAdmins(Context context, String conversationId, List<String> phones,
                                       STWOperationCallback<MessagingError> callback) {
        assignNewRegularAdmins(context, conversationId, phones, false, callback);
    }
}

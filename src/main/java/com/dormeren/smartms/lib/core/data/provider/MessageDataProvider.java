/*
 * Keeps the app's local message rows and an in-memory view of them in step. It reads rows of the
 * messages table into SmsMessage, MgmMessage, ServiceMessage or VoipMessage items, and inserts,
 * updates and deletes them. After each successful write it recomputes the owning thread's summary
 * columns and hands them to ThreadDataProvider. One shared instance holds three structures that
 * must move together: an ItemCache of messages keyed by local _id, and two ConcurrentHashMaps
 * indexing uuid and server message id to that _id. cacheMessage fills all three, and the delete
 * and clear paths empty them together. Lookups by uuid or server id try the index first, then the
 * cache or LocalDao, and only then run a direct query.
 */
package com.dormeren.smartms.lib.core.data.provider;

import app.data.entity.MessageEntity;

import app.media.RecipientUtil;
import app.media.StringUtil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.ProviderAccess;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessageMapper;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.BaseSystemMessage;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.item.MmsMessage;
import com.dormeren.smartms.lib.core.data.item.ServiceMessage;
import com.dormeren.smartms.lib.core.data.item.SmsMessage;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.item.VoipMessage;
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem;
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache;
import com.dormeren.smartms.lib.core.service.AlwaysConnectedNotificationManager;
import com.dormeren.smartms.lib.logger.Logger;

import app.contacts.LocalDao;
import app.db2.DatabaseManager;
import app.sip.SipManager;
import database.QueryBuilder;
import androidx.sqlite.db.SupportSQLiteDatabase;
import database.DatabaseProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * None of the methods here are synchronized; only creation of the shared instance in getInstance
 * takes a lock, so multi-step updates of the cache and indexes are not atomic.
 */
public final class MessageDataProvider {
    /**
     * Public and mutable; it stays null until the first getInstance call, so callers should go
     * through getInstance rather than read this field directly.
     */
    public static MessageDataProvider instance;

    /**
     * Index from a message uuid to its local _id string. It is filled by cacheMessage,
     * getMessageByUUID and the cache patch in updateMessage, and entries are removed when a
     * message is deleted. The map is raw-typed, so lookups cast the value back to String.
     */
    public final ConcurrentHashMap uuidToId;

    /**
     * Index from a server message id to the local _id string, maintained at the same points as
     * uuidToId and read by getMessageByServerMessageId.
     */
    public final ConcurrentHashMap serverMessageIdToId;

    /**
     * Message items keyed by local _id string. getMessageById and updateMessage read from it
     * before touching the database, and CachedItemsCursor is given it so cursor rows can be
     * resolved to items.
     */
    public final ItemCache messageCache = new ItemCache<>(
            BaseMessage.class, 1000L);

    /**
     * The LocalDao companion object; every helper query used below, such as last message ids,
     * unread counts, draft checks and queryMessageById, is called through it.
     */
    public final LocalDao.Companion localDao;

    /**
     * Both indexes start empty. The constructor is public, so an instance built directly has its
     * own cache and maps, separate from the one getInstance returns.
     */
    public MessageDataProvider() {

        uuidToId = new ConcurrentHashMap();
        serverMessageIdToId = new ConcurrentHashMap();
        localDao = LocalDao.Companion;
    }

    /**
     * Every call takes the class lock, so the first caller creates the instance and every later
     * caller reads the same one after passing through the lock.
     */
    public static MessageDataProvider getInstance() {

        synchronized (MessageDataProvider.class) {
            if (instance == null) {
                instance = new MessageDataProvider();
            }
        }
        return instance;
    }

    /** The message queries of LocalDao (same object as localDao). */
    public LocalDao.Companion getLocalMessageDao() {
        return localDao;
    }

    /**
     * Returns null only for a null thread id. A blank id still returns a CachedItemsCursor, which
     * then wraps a null cursor because neither query branch runs.
     */
    public CachedItemsCursor getMessageCursorByThreadId(Context context, String threadId, boolean withSmsDisplayFilter) {

        Cursor cursor = null;

        if (threadId == null) {
            return null;
        }

        // Both branches select the visible, non-draft rows of the thread in the same order. The
        // filter branch only appends the text from LocalDao.smsDisplayFilter directly after
        // box_type <> 3, so that text must start with its own space and connector, or be empty.
        if (withSmsDisplayFilter) {
            if (!StringUtil.isBlank(threadId)) {
                SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
                Logger.d(Pair.create("LocalMessageDao", "queryCursorByLocalThreadId"), "MESSAGE|MESSAGE_DB_OPERATION",
                        "Get Messages by thread id:" + threadId);
                String selection = "ref_thread_id=? AND hidden = 0 AND box_type <> 3"
                        .concat(LocalDao.smsDisplayFilter(context));
                QueryBuilder qb = new QueryBuilder("messages");
                qb.distinct = true;
                qb.columns = LocalDao.messageColumns;
                // Rows come out oldest first; server_message_id and then _id break ties between
                // messages with the same server_date, so the order is deterministic.
                qb.orderBy = "server_date ASC  , server_message_id ASC  , _id ASC ";
                qb.selection = selection;
                qb.selectionArgs = new String[]{threadId};
                cursor = database.query(qb.build());
            }
        } else {
            if (!StringUtil.isBlank(threadId)) {
                SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
                QueryBuilder qb = new QueryBuilder("messages");
                qb.distinct = true;
                qb.columns = LocalDao.messageColumns;
                qb.orderBy = "server_date ASC  , server_message_id ASC  , _id ASC ";
                qb.selection = "ref_thread_id=? AND hidden = 0 AND box_type <> 3";
                qb.selectionArgs = new String[]{threadId};
                cursor = database.query(qb.build());
            }
        }
        // The wrapper gets messageCache and the _id column name so it can match each row to a
        // cached item by local id.
        return new CachedItemsCursor(cursor, messageCache,
                "_id");
    }

    /**
     * Looks only at the first row that references the attachment. It yields an MgmMessage when
     * that row has message_type 2, and null for any other type, for an empty result, or for a
     * blank id.
     */
    public MgmMessage getMessageByAttachmentId(String attachmentId) {
        if (StringUtil.isBlank(attachmentId)) {
            Logger.d(Pair.create("MessageDataProvider", "getMessageByAttachmentId"), "MESSAGE|MESSAGE_DB_OPERATION",
                    "getMessageByAttachmentId => attachmentId is empty or null");
            return null;
        }

        MgmMessage message = null;

        SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
        QueryBuilder qb = new QueryBuilder("messages");
        qb.distinct = true;
        qb.columns = LocalDao.messageColumns;
        qb.selection = "ref_attachment_id=?";
        qb.selectionArgs = new String[]{attachmentId};
        Cursor cursor = database.query(qb.build());
        if (cursor != null) {
            if (cursor.moveToNext() && cursor.getInt(cursor.getColumnIndex("message_type")) == 2) {
                message = new MgmMessage(cursor);
            }
            // The cursor is closed here before returning, so only the item built from it leaves
            // the method.
            cursor.close();
        }
        return message;

    }

    /**
     * Reads the first row of the thread in box_type 3. A type 0 row becomes an SmsMessage and a
     * type 2 row an MgmMessage; any other type gives null, as does a thread with no such row.
     */
    public BaseMessage getDraftMessageByThreadId(String threadId) {
        if (StringUtil.isBlank(threadId)) {
            Logger.d(Pair.create("MessageDataProvider", "getDraftMessageByThreadId"), "MESSAGE|MESSAGE_DB_OPERATION",
                    "getDraftMessageByThreadId => threadId is empty or null");
            return null;
        }

        BaseMessage message = null;

        SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
        QueryBuilder qb = new QueryBuilder("messages");
        qb.distinct = true;
        qb.columns = LocalDao.messageColumns;
        qb.selection = "ref_thread_id=? AND box_type=3";
        qb.selectionArgs = new String[]{threadId};
        Cursor cursor = database.query(qb.build());
        if (cursor != null) {
            if (cursor.moveToNext()) {
                int messageType = cursor.getInt(cursor.getColumnIndex("message_type"));
                if (messageType == 0) {
                    message = new SmsMessage(cursor);
                } else if (messageType == 2) {
                    message = new MgmMessage(cursor);
                }
            }
            cursor.close();
        }
        return message;

    }

    /**
     * Finds the latest visible, non-draft message of the thread that is strictly older than
     * serverDate. Example: rows dated 5, 7 and 9 with serverDate 9 make the subquery return 7, and
     * the outer query picks a row dated 7. With serverDate 5 the subquery yields NULL, no row
     * matches, and null is returned.
     */
    public BaseMessage getNotHiddenAndNotDraftMessageBeforeDate(String threadId, String serverDate) {
        if (StringUtil.isBlank(serverDate)) {
            Logger.w(Pair.create("MessageDataProvider", "getNotHiddenAndNotDraftMessageBeforeDate"),
                    "MESSAGE|MESSAGE_DB_OPERATION", " date is empty");
            return null;
        }

        if (StringUtil.isBlank(threadId)) {
            Logger.w(Pair.create("MessageDataProvider", "getNotHiddenAndNotDraftMessageBeforeDate"),
                    "MESSAGE|MESSAGE_DB_OPERATION", " threadId is empty");
            return null;
        }

        BaseMessage message = null;

        SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
        QueryBuilder qb = new QueryBuilder("messages");
        qb.distinct = true;
        qb.columns = LocalDao.messageColumns;
        // The outer query repeats the hidden and draft filters, so only visible, non-draft rows
        // at that date match.
        qb.selection = "ref_thread_id=? and hidden = 0 and box_type <> 3 and server_date=(select max(server_date) from messages where ref_thread_id=? and server_date < ? and hidden = 0 and box_type <> 3)";
        // The thread id is bound twice, once for the outer query and once for the subquery,
        // matching the order in which the placeholders appear in the selection.
        qb.selectionArgs = new String[]{threadId, threadId, serverDate};
        Cursor cursor = database.query(qb.build());
        if (cursor != null) {
            // Several rows can share the matched date. The query sets no order, so whichever row
            // comes first is turned into the result.
            if (cursor.moveToNext()) {
                message = createMessageFromCursor(cursor);
            }
            cursor.close();
        }

        return message;
    }

    // builds the message item matching the row's message_type, or null for unknown types
    private static BaseMessage createMessageFromCursor(Cursor cursor) {
        // Types 1 and 19, and any value below 0 or above 32, fall to the default branch and give
        // null.
        switch (cursor.getInt(cursor.getColumnIndex("message_type"))) {
            case 0:
                return new SmsMessage(cursor);
            case 2:
                return new MgmMessage(cursor);
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
            case 18:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
                return new ServiceMessage(cursor);
            case 15:
                return new VoipMessage(cursor);
            default:
                return null;
        }
    }

    /**
     * Returns the new row id on success. It returns -1 when the message is null, is an SMS
     * duplicate, or cannot be mapped, and 0 when message type 16 or 25 is skipped. Only a positive
     * id sets the message's id, caches it and may refresh deliveries and the thread.
     */
    public long addMessage(Context context, BaseMessage message) {

        if (message == null) {
            Logger.w(Pair.create("MessageDataProvider", "addMessage"), "MESSAGE|MESSAGE_DB_OPERATION",
                    "message is null");
            return -1;
        }

        // Class type 1 is handled as MgmMessage. Its attachment is stored first, so the
        // attachment's row id can be written onto the message before the message is mapped to an
        // entity.
        if (message.getClassInstanceType() == 1) {

            MgmMessage mgmMessage = (MgmMessage) message;

            Logger.d(Pair.create("MessageDataProvider", "addMessage"), "MESSAGE|MESSAGE_DB_OPERATION", "Add message");

            // insert attachment
            BaseAttachment attachment = mgmMessage.getAttachment();
            if (attachment != null) {
                final int type = attachment.getAttachmentType();

                // Attachments of type 4 are stored with status 5.
                if (type == 4) {
                    attachment.setAttachmentStatus(5);
                }

                final long attachmentId = AttachmentDataProvider.getInstance()
                        .addAttachment(context, attachment);

                // When the attachment insert does not return a positive id, the message keeps its
                // previous attachment id and is still inserted.
                if (attachmentId > 0) {
                    mgmMessage._setAttachmentId(String.valueOf(attachmentId));
                }
            }
        } else if (message.getClassInstanceType() == 2) {

            BaseSystemMessage smsMessage = (SmsMessage) message;

            Logger.d(Pair.create("MessageDataProvider", "addMessage"), "MESSAGE|MESSAGE_DB_OPERATION", "Add message");

            String systemId = smsMessage.getSystemId();

            BaseMessage existingMessage = null;

            if (StringUtil.isBlank(systemId)) {
                Logger.d(Pair.create("MessageDataProvider", "getMessageBySystemId"), "MESSAGE|MESSAGE_DB_OPERATION",
                        "getMessageBySystemId => uuid is empty or null");
            } else {
                SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
                QueryBuilder qb = new QueryBuilder("messages");
                qb.distinct = true;
                qb.columns = LocalDao.messageColumns;
                qb.selection = "system_message_id=?";
                qb.selectionArgs = new String[]{systemId};
                Cursor cursor = database.query(qb.build());
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        int messageType = cursor.getInt(cursor.getColumnIndex("message_type"));
                        if (messageType == 0) {
                            existingMessage = new SmsMessage(cursor);
                        } else if (messageType == 2) {
                            existingMessage = new MgmMessage(cursor);
                        }
                    }
                    cursor.close();
                }
            }

            if (null != existingMessage) {
                return -1;
            }
        }

        // These two message types are never stored. They return 0, which callers can tell apart
        // from the -1 failure value.
        if (message.getMessageType() == 16) {
            Logger.d(Pair.create("MessageDataProvider", "addMessage"), "MESSAGE|MESSAGE_DB_OPERATION",
                    "don't add service message with type initPocAllowed");
            return 0;
        }

        if (message.getMessageType() == 25) {
            Logger.d(Pair.create("MessageDataProvider", "addMessage"), "MESSAGE|MESSAGE_DB_OPERATION",
                    "don't add service message with type initConferenceAllowed");
            return 0;
        }

        Logger.d(Pair.create("LocalMessageDao", "insertMessage"), "MESSAGE|MESSAGE_DB_OPERATION",
                "message.getAttachmentType() : " + message.getClassInstanceType());
        // A null entity from the mapper gives -1, and nothing is written.
        MessageEntity messageEntity = MessageMapper.INSTANCE.toMessageEntity(message);
        final long id;
        if (messageEntity == null) {
            id = -1;
        } else {
            // Inserted through the message DAO of the DatabaseProvider instance for this context;
            // the returned value becomes the id.
            id = DatabaseProvider.getInstance(context).messageDao().insert(messageEntity);
        }

        // The insert id becomes the message's local id before caching, because the cache and both
        // indexes are keyed by it.
        if (id > 0) {
            message._setId(String.valueOf(id));
            cacheMessage(message);

            Logger.d(Pair.create("MessageDataProvider", "addMessage"), "MESSAGE|MESSAGE_DB_OPERATION",
                    "Message inserted successfully");

            int messageSubType = message.getMessageType();

            // Only these message types refresh deliveries and the owning thread. Messages of other
            // types are stored and cached but leave the thread row unchanged.
            if (messageSubType == 2
                    || messageSubType == 0
                    || messageSubType == 1
                    || messageSubType == 16
                    || messageSubType == 17
                    || messageSubType == 25
                    || messageSubType == 26
                    || messageSubType == 15
                    || messageSubType == 20
                    || messageSubType == 21
                    || messageSubType == 22
                    || messageSubType == 23
                    || messageSubType == 30) {

                // Messages in box type 2 or 4 that have single recipients are passed to
                // handleNewSentMessageAdded of MessageDeliveryDataProvider.
                if (!StringUtil.isBlank(message.getSingleRecipients())
                        && (2 == message
                        .getBoxType() || 4 == message
                        .getBoxType())) {
                    MessageDeliveryDataProvider
                            .getInstance().handleNewSentMessageAdded(
                                    context, message);
                }

                ThreadDataProvider threadProvider = ThreadDataProvider
                        .getInstance();

                ThreadItem threadItem = threadProvider
                        .getThreadById(message.getThreadId());
                // A message whose thread row cannot be found is still inserted and cached; only
                // the thread refresh is skipped.
                if (null != threadItem) {

                    ContentValues threadValues = new ContentValues();
                    Logger.d(Pair.create("MessageDataProvider", "handleAddMessageTrigger"),
                            "MESSAGE|MESSAGE_DB_OPERATION", "Update thread on new message");

                    // The last ids are read back from the database after the insert, so the new
                    // row is already taken into account. A blank result leaves last_message_id
                    // unchanged on the thread.
                    String lastMessageId = localDao
                            .queryLastMessageId(threadItem.getId());

                    if (!StringUtil.isBlank(lastMessageId)) {
                        threadValues.put("last_message_id",
                                lastMessageId);
                    } else {
                        Logger.w(Pair.create("MessageDataProvider", "handleAddMessageTrigger"),
                                "MESSAGE|MESSAGE_DB_OPERATION",
                                "handleAddMessageTrigger => Error to fetch last message Id");
                    }

                    String lastMgmMessageId = localDao
                            .queryLastMgmMessageId(threadItem.getId());
                    if (!StringUtil.isBlank(lastMgmMessageId)) {
                        threadValues.put("last_mgm_message_id",
                                lastMgmMessageId);
                    }

                    String messageDate = null;

                    // Dates come from the messages the thread now points to, not from the inserted
                    // one. getMessageById returns null for a blank id, which leaves the date
                    // unset.
                    BaseMessage lastMessage = getMessageById(lastMessageId);
                    if (lastMessage != null) {
                        messageDate = lastMessage.getServerDate();
                    }

                    String mgmMessageDate = null;

                    BaseMessage mgmMessage = getMessageById(lastMgmMessageId);
                    if (mgmMessage != null) {
                        mgmMessageDate = mgmMessage.getServerDate();
                    }

                    if (!StringUtil.isBlank(messageDate)) {
                        threadValues.put("date", messageDate);
                    } else {
                        Logger.w(Pair.create("MessageDataProvider", "handleAddMessageTrigger"),
                                "MESSAGE|MESSAGE_DB_OPERATION",
                                "handleAddMessageTrigger => Error to fetch last message date");
                    }

                    if (!StringUtil.isBlank(mgmMessageDate)) {
                        threadValues.put("mgm_date",
                                mgmMessageDate);
                    }

                    // Box type 5 forces failed_type to 1 and box type 3 sets has_draft. Otherwise
                    // failed_type is recomputed from the thread's rows just below.
                    if (message.getBoxType() == 5) {
                        threadValues
                                .put("failed_type", 1);
                    }

                    if (message.getBoxType() == 3) {
                        threadValues.put("has_draft", true);
                    }

                    if (threadValues.get("failed_type") == null) {
                        int failedType = localDao
                                .failedTypeMessage(threadItem.getId());

                        threadValues.put("failed_type", failedType);
                    }

                    // Unread counters are incremented from the ThreadItem's current values rather
                    // than recounted. Example: a thread at unread_count 3 and unread_mgm_count 1
                    // goes to 4 and 2 for an unread class type 1 message. An unread class type 2
                    // message raises only unread_count, to 4.
                    if (!message.isRead()) {
                        threadValues.put("unread_count",
                                threadItem.getUnreadCount() + 1);

                        if (message.getClassInstanceType() == 1
                                || message.getClassInstanceType() == 5) {
                            threadValues.put(
                                    "unread_mgm_count",
                                    threadItem.getUnreadMgmCount() + 1);
                        }
                    }

                    ArrayList groupContactItems = ThreadDataProvider.getInstance()
                            .getGroupContactItems(context, threadItem.getId());

                    // is_business is 1 when the thread has group contact items. Otherwise it
                    // follows RecipientUtil.isAllPushedFromServer over the thread's recipient
                    // phone items.
                    if (groupContactItems != null && !groupContactItems.isEmpty()) {
                        threadValues.put("is_business", 1);
                    } else {
                        threadValues.put("is_business", RecipientUtil.isAllPushedFromServer(
                                ThreadDataProvider.getInstance().getRecipientPhoneItems(threadItem.getId())) ? 1 : 0);
                    }

                    if (threadValues.size() > 0) {
                        threadProvider.updateThread(context, threadItem,
                                threadValues);
                    }
                }
            }

        }

        return id;
    }

    /**
     * Writes the values for the message and mirrors them onto its cached copy. It returns -1 for a
     * null message or a missing row, 0 for empty values, and otherwise the count from the update.
     * Only a positive result refreshes the cache, the deliveries and, when
     * handleUpdateMessageTrigger is set, the thread row. The caller's values are changed during
     * the call; the systemThreadId entry is put back afterwards.
     */
    public long updateMessage(Context context, BaseMessage message,
                              ContentValues values, boolean handleUpdateMessageTrigger) {

        if (message == null) {
            return -1;
        }

        BaseMessage cachedItem = null;

        // A message not yet in the cache is loaded from the database and cached first, so the
        // patch after the write has an item to work on. A missing row ends the call with -1 before
        // anything is written.
        if (!messageCache.containsKey(message.getId())) {
            String id = message.getId();

            BaseMessage baseMessage = localDao.queryMessageById(id);

            if (baseMessage == null) {
                Logger.w(Pair.create("MessageDataProvider", "updateMessage"), "MESSAGE|MESSAGE_DB_OPERATION",
                        "message with id " + message.getId() + " doesn't exist and cannot be updated");
                return -1;
            }

            // From here on the loaded copy is the one patched after the write, not the caller's
            // message object.
            cacheMessage(baseMessage);
            cachedItem = baseMessage;
        } else {
            cachedItem = (BaseMessage) messageCache.get(message.getId());
        }

        String outGoingThreadId = "";
        boolean outGoingThread = false;

        // systemThreadId is taken out so it is not part of the database write. It is put back
        // afterwards, so the cache patch below can still apply it to SMS items and the caller gets
        // its entry back.
        if (values.containsKey("systemThreadId")) {
            outGoingThreadId = values
                    .getAsString("systemThreadId");
            values.remove("systemThreadId");
            outGoingThread = true;
        }

        Logger.d(Pair.create("MessageDataProvider", "updateMessage"), "MESSAGE|MESSAGE_DB_OPERATION",
                "Update message");

        long result;

        // Empty values write nothing and give 0, which also skips every step that follows.
        if (values.size() == 0) {
            Logger.w(Pair.create("LocalMessageDao", "updateMessageItem"), "MESSAGE|MESSAGE_DB_OPERATION",
                    "empty values");
            result = 0;
        } else {
            SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
            // Class type 2 rows are updated directly by _id, and class type 3 rows by
            // system_message_id, using the given values. Every other class goes through a clone
            // that is mapped to an entity.
            if (message.getClassInstanceType() == 2) {
                result = database.update("messages", 0, values, "_id=?",
                        new String[]{((SmsMessage) message).getId()});
            } else if (message.getClassInstanceType() != 3) {
                String messageId = message.getId();
                Logger.d(Pair.create("LocalMessageDao", "updateMessageItem"), "MESSAGE|MESSAGE_DB_OPERATION",
                        "message will be updated : id = " + messageId);
                // Only the keys handled below reach the clone, and the DAO writes the whole entity
                // built from it, so any other keys in values are not written on this path.
                BaseMessage updatedMessage = message.clone();
                if (message.getClassInstanceType() == 2) {
                    if (values.containsKey("system_message_id")) {
                        ((SmsMessage) updatedMessage)._setSystemId(values.getAsString("system_message_id"));
                    }
                    if (values.containsKey("body")) {
                        ((SmsMessage) updatedMessage)._setBody(values.getAsString("body"));
                    }
                    if (values.containsKey("hidden")) {
                        ((SmsMessage) updatedMessage).setHidden(values.getAsInteger("hidden") == 1);
                    }
                    if (values.containsKey("systemThreadId")) {
                        ((SmsMessage) updatedMessage)._setSystemThreadId(values.getAsString("systemThreadId"));
                    }
                } else if (message.getClassInstanceType() == 3) {
                    if (values.containsKey("system_message_id")) {
                        ((MmsMessage) updatedMessage)._setSystemId(values.getAsString("system_message_id"));
                    }
                    if (values.containsKey("sub")) {
                        ((MmsMessage) updatedMessage)._setSub(values.getAsString("sub"));
                    }
                    if (values.containsKey("systemThreadId")) {
                        ((MmsMessage) updatedMessage)._setSystemThreadId(values.getAsString("systemThreadId"));
                    }
                } else if (message.getClassInstanceType() == 1) {
                    if (values.containsKey("ref_attachment_id")) {
                        ((MgmMessage) updatedMessage)._setAttachmentId(values.getAsString("ref_attachment_id"));
                    }
                    if (values.containsKey("body")) {
                        ((MgmMessage) updatedMessage)._setBody(values.getAsString("body"));
                    }
                    if (values.containsKey("hidden")) {
                        ((MgmMessage) updatedMessage)._setHidden(values.getAsInteger("hidden") == 1);
                    }
                    if (values.containsKey("group_added_users")) {
                        ((MgmMessage) updatedMessage)._setAddedUsers(values.getAsString("group_added_users"));
                    }
                    if (values.containsKey("emergency_alert_level")) {
                        ((MgmMessage) updatedMessage)
                                ._setEmergencyAlertLevel(values.getAsInteger("emergency_alert_level"));
                    }
                    if (values.containsKey("was_emergency_alert_acknowledged")) {
                        ((MgmMessage) updatedMessage)
                                ._setWasEmergencyAlertAcknowledged(values.getAsInteger("was_emergency_alert_acknowledged"));
                    }
                    if (values.containsKey("hide_reason")) {
                        ((MgmMessage) updatedMessage)._setHideReason(values.getAsInteger("hide_reason"));
                    }
                    if (values.containsKey("localized_content")) {
                        ((MgmMessage) updatedMessage)._setLocalizedContent(values.getAsString("localized_content"));
                    }
                    if (values.containsKey("requires_ack")) {
                        ((MgmMessage) updatedMessage)._setRequiresAck(values.getAsInteger("requires_ack") == 1);
                    }
                    if (values.containsKey("device_tilt_angle")) {
                        ((MgmMessage) updatedMessage)._setDeviceTiltAngle(values.getAsInteger("device_tilt_angle"));
                    }
                    if (values.containsKey("request_read_receipt")) {
                        ((MgmMessage) updatedMessage)
                                ._setRequestReadReceipt(values.getAsInteger("request_read_receipt") == 1);
                    }
                    if (values.containsKey("call_session_Id")) {
                        ((MgmMessage) updatedMessage)._setCallSessionId(values.getAsString("call_session_Id"));
                    }
                    if (values.containsKey("ack_sent")) {
                        ((MgmMessage) updatedMessage)._setAckSent(values.getAsInteger("ack_sent") == 1);
                    }
                    if (values.containsKey("deleted_type")) {
                        ((MgmMessage) updatedMessage)
                                ._setIsDeletedBySender(values.getAsInteger("deleted_type") == 1);
                    }
                } else if (message.getClassInstanceType() == 5) {
                    if (values.containsKey("voip_box_type")) {
                        ((VoipMessage) updatedMessage)._setVoipBoxType(values.getAsInteger("voip_box_type"));
                    }
                    if (values.containsKey("call_count")) {
                        ((VoipMessage) updatedMessage)._setCallCount(values.getAsInteger("call_count"));
                    }
                } else if (message.getClassInstanceType() == 4) {
                    if (values.containsKey("body")) {
                        ((ServiceMessage) updatedMessage)._setBody(values.getAsString("body"));
                    }
                    if (values.containsKey("hidden")) {
                        ((ServiceMessage) updatedMessage)._setHidden(values.getAsInteger("hidden") == 1);
                    }
                    if (values.containsKey("emergency_alert_level")) {
                        ((ServiceMessage) updatedMessage)
                                ._setEmergencyAlertLevel(values.getAsInteger("emergency_alert_level"));
                    }
                    if (values.containsKey("impacted_user_phone_number")) {
                        ((ServiceMessage) updatedMessage)
                                ._setImpactedUserNumber(values.getAsString("impacted_user_phone_number"));
                    }
                    if (values.containsKey("impacted_group_id")) {
                        ((ServiceMessage) updatedMessage)._setImpactedGroupId(values.getAsLong("impacted_group_id"));
                    }
                }
                // The fields from here on apply to every class that reaches this path, whatever
                // branch ran above.
                if (values.containsKey("ref_thread_id")) {
                    updatedMessage._setThreadId(values.getAsString("ref_thread_id"));
                }
                if (values.containsKey("box_type")) {
                    updatedMessage._setBoxType(values.getAsInteger("box_type"));
                }
                if (values.containsKey("local_date")) {
                    updatedMessage._setLocalDate(values.getAsString("local_date"));
                }
                if (values.containsKey("server_date")) {
                    updatedMessage._setServerDate(values.getAsString("server_date"));
                }
                if (values.containsKey("message_type")) {
                    updatedMessage._setMessageType(values.getAsInteger("message_type"));
                }
                if (values.containsKey("read")) {
                    updatedMessage._setRead(values.getAsInteger("read") == 1);
                }
                if (values.containsKey("uuid")) {
                    updatedMessage._setUuid(values.getAsString("uuid"));
                }
                if (values.containsKey("fallback_uuid")) {
                    updatedMessage._setFallbackUuid(values.getAsString("fallback_uuid"));
                }
                if (values.containsKey("server_message_id")) {
                    updatedMessage._setServerMessageId(values.getAsString("server_message_id"));
                }
                if (values.containsKey("bearer")) {
                    updatedMessage._setBearer(values.getAsInteger("bearer"));
                }
                if (values.containsKey("message_subtype")) {
                    updatedMessage._setMessageSubType(values.getAsInteger("message_subtype"));
                }
                if (values.containsKey("message_extra")) {
                    updatedMessage._setExtra(values.getAsString("message_extra"));
                }
                if (values.containsKey("forward")) {
                    updatedMessage._setForwarded(values.getAsInteger("forward") == 1);
                }
                if (values.containsKey("single_recipients")) {
                    updatedMessage.setSingleRecipients(values.getAsString("single_recipients"));
                }
                if (values.containsKey("group_recipients")) {
                    updatedMessage.setGroupRecipients(values.getAsString("group_recipients"));
                }
                if (values.containsKey("sender_number")) {
                    updatedMessage._setSenderNumber(values.getAsString("sender_number"));
                }
                // result is whatever the DAO update returns for the entity built from the patched
                // clone.
                MessageEntity messageEntity = MessageMapper.INSTANCE.toMessageEntity(updatedMessage);
                result = DatabaseProvider.getInstance(context).messageDao().update(messageEntity);
            } else {
                // For class type 3 the row is matched by the message's system id, so every row
                // carrying that system_message_id receives the values.
                result = database.update("messages", 0, values, "system_message_id=?",
                        new String[]{((MmsMessage) message).getSystemId()});
            }
        }

        // The entry removed before the write is restored, so the cache patch and the delivery
        // check below see the caller's full values.
        if (outGoingThread) {
            values.put("systemThreadId", outGoingThreadId);
        }

        if (result > 0) {

            // Manage auto clear for always connected notification manager
            if (values.containsKey("read")
                    && 1 == values.getAsInteger("read")) {

                if (message.getClassInstanceType() == 1) {
                    AlwaysConnectedNotificationManager
                            .getInstance()
                            .removeSilentMessageUUID(context,
                                    message.getUuid());
                }
            }

            ThreadDataProvider threadProvider = ThreadDataProvider.getInstance();

            // The thread is looked up before the cache work; a null thread only skips the thread
            // trigger further down.
            ThreadItem threadItem = threadProvider.getThreadById(message
                    .getThreadId());

            // A type change is not patched in place. The entry is evicted and the row reloaded and
            // cached. If the row is gone, the method returns here and skips the delivery and
            // thread steps.
            if (values.containsKey("message_type")) {

                messageCache.remove(message.getId());

                BaseMessage baseMessage = localDao
                        .queryMessageById(message.getId());

                if (baseMessage == null) {
                    Logger.w(Pair.create("MessageDataProvider", "updateMessage"), "MESSAGE|MESSAGE_DB_OPERATION",
                            "message with id " + message.getId() + " doesn't " +
                                    "exist and can not be updated from cache");
                    return result;
                }

                cacheMessage(baseMessage);
            } else {
                // Otherwise the cached item is patched in place from values and put back, and its
                // uuid and server id are re-indexed.
                if (cachedItem != null && cachedItem.getId() != null) {
                    String id = cachedItem.getId();

                    if (values.containsKey("message_type")) {
                        cachedItem._setMessageType(values
                                .getAsInteger("message_type"));
                    }

                    if (values.containsKey("body")) {
                        if (cachedItem.getClassInstanceType() == 2) {
                            ((SmsMessage) cachedItem)._setBody(values.getAsString("body"));
                        } else if (cachedItem.getClassInstanceType() == 1) {
                            ((MgmMessage) cachedItem)._setBody(values
                                    .getAsString("body"));
                        } else if (cachedItem.getClassInstanceType() == 4) {
                            ((ServiceMessage) cachedItem)._setBody(values
                                    .getAsString("body"));
                        }
                    }

                    if (values.containsKey("local_date")) {
                        cachedItem._setLocalDate(values
                                .getAsString("local_date"));
                    }

                    if (values.containsKey("server_date")) {
                        cachedItem._setServerDate(values
                                .getAsString("server_date"));
                    }

                    if (values.containsKey("box_type")) {
                        cachedItem._setBoxType(values
                                .getAsInteger("box_type"));
                    }

                    // A changed _id is set on the item, but the item is still stored under id,
                    // which was read before this patch.
                    if (values.containsKey("_id")) {
                        cachedItem._setId(values.getAsString("_id"));
                    }

                    // The system id is applied only to class types 2 and 3, the two classes
                    // handled as BaseSystemMessage.
                    if (values.containsKey("system_message_id")
                            && (cachedItem.getClassInstanceType() == 2 ||
                            cachedItem.getClassInstanceType() == 3)) {

                        ((BaseSystemMessage) cachedItem)._setSystemId(values.getAsString("system_message_id"));
                    }

                    if (values.containsKey("ref_thread_id")) {
                        cachedItem._setThreadId(values
                                .getAsString("ref_thread_id"));
                    }

                    if (values.containsKey("uuid")) {
                        cachedItem._setUuid(values.getAsString("uuid"));
                    }

                    if (values.containsKey("ref_attachment_id")
                            && cachedItem.getClassInstanceType() == 1) {
                        ((MgmMessage) cachedItem)._setAttachmentId(values
                                .getAsString("ref_attachment_id"));
                    }

                    // read is applied only to class types 2, 1 and 5, and forward further down
                    // only to 2 and 1.
                    if (values.containsKey("read")
                            && (cachedItem
                            .getClassInstanceType() == 2
                            || cachedItem
                            .getClassInstanceType() == 1 || cachedItem
                            .getClassInstanceType() == 5)) {
                        cachedItem._setRead(values
                                .getAsInteger("read") == 1);
                    }

                    if (values.containsKey("forward")
                            && (cachedItem
                            .getClassInstanceType() == 2 || cachedItem
                            .getClassInstanceType() == 1)) {
                        cachedItem._setForwarded(values
                                .getAsInteger("forward") == 1);
                    }

                    if (values.containsKey("systemThreadId")
                            && cachedItem
                            .getClassInstanceType() == 2) {
                        ((SmsMessage) cachedItem)
                                ._setSystemThreadId(values
                                        .getAsString("systemThreadId"));
                    }

                    if (values.containsKey("voip_box_type")
                            && cachedItem
                            .getClassInstanceType() == 5) {
                        ((VoipMessage) cachedItem)
                                ._setVoipBoxType(values
                                        .getAsInteger("voip_box_type"));
                    }

                    if (values.containsKey("call_count")
                            && cachedItem
                            .getClassInstanceType() == 5) {
                        ((VoipMessage) cachedItem)
                                ._setCallCount(values
                                        .getAsInteger("call_count"));
                    }

                    if (values.containsKey("group_added_users")
                            && cachedItem
                            .getClassInstanceType() == 1) {
                        ((MgmMessage) cachedItem)
                                ._setAddedUsers(values
                                        .getAsString("group_added_users"));
                    }

                    if (values.containsKey("emergency_alert_level")) {
                        if(cachedItem
                                .getClassInstanceType() == 1) {
                            ((MgmMessage) cachedItem)
                                    ._setEmergencyAlertLevel(values
                                            .getAsInteger("emergency_alert_level"));
                        } else if (cachedItem
                                .getClassInstanceType() == 4){
                            ((ServiceMessage) cachedItem)
                                    ._setEmergencyAlertLevel(values
                                            .getAsInteger("emergency_alert_level"));
                        }
                    }

                    if (values.containsKey("was_emergency_alert_acknowledged")
                            && cachedItem
                            .getClassInstanceType() == 1) {
                        ((MgmMessage) cachedItem)
                                ._setWasEmergencyAlertAcknowledged(values
                                        .getAsInteger("was_emergency_alert_acknowledged"));
                    }

                    if (values.containsKey("server_message_id")) {
                        cachedItem._setServerMessageId(values.getAsString("server_message_id"));
                    }

                    if (values.containsKey("hide_reason")) {
                        ((MgmMessage) cachedItem)._setHideReason(values.getAsInteger("hide_reason"));
                    }

                    if (values.containsKey("bearer")) {
                        cachedItem._setBearer(values.getAsInteger("bearer"));
                    }

                    if (values.containsKey("message_subtype")) {
                        cachedItem._setMessageSubType(values.getAsInteger("message_subtype"));
                    }

                    if (values.containsKey("localized_content")) {
                        ((MgmMessage) cachedItem)._setLocalizedContent(values.getAsString("localized_content"));
                    }

                    if (values.containsKey("requires_ack")) {
                        ((MgmMessage) cachedItem)._setRequiresAck(1 == values.getAsInteger("requires_ack"));
                    }

                    if (values.containsKey("device_tilt_angle")) {
                        ((MgmMessage) cachedItem)._setDeviceTiltAngle(values.getAsInteger("device_tilt_angle"));
                    }

                    if (values.containsKey("request_read_receipt")) {
                        ((MgmMessage) cachedItem)._setRequestReadReceipt(1 == values.getAsInteger("request_read_receipt"));
                    }

                    if (values.containsKey("single_recipients")) {
                        cachedItem.setSingleRecipients(values
                                .getAsString("single_recipients"));
                    }
                    if (values.containsKey("group_recipients")) {
                        ((MgmMessage) cachedItem).setGroupRecipients(values
                                .getAsString("group_recipients"));
                    }

                    if (values.containsKey("call_session_Id")) {
                        ((MgmMessage) cachedItem)._setCallSessionId(values
                                .getAsString("call_session_Id"));
                    }

                    if (values.containsKey("ack_sent")) {
                        ((MgmMessage) cachedItem)._setAckSent(1 == values.getAsInteger("ack_sent"));
                    }

                    if (values.containsKey("sender_number")) {
                        cachedItem._setSenderNumber(values
                                .getAsString("sender_number"));
                    }
                    // message_extra is parsed as JSON only to copy emergencyMessageDate onto class
                    // type 1 items. optString returns an empty string when the key is absent, and
                    // text that cannot be parsed is logged and skipped.
                    if (values.containsKey("message_extra")) {
                        String extraDataValue = values.getAsString("message_extra");
                        try {
                            if (!StringUtil.isBlank(extraDataValue)) {
                                JSONObject json = new JSONObject(extraDataValue);
                                String emergencyMessageDate = json.optString("emergencyMessageDate");
                                Logger.d(Pair.create("MessageDataProvider", "updateCaches"),
                                        "MESSAGE|MESSAGE_DB_OPERATION", "emergencyMessageDate = " + emergencyMessageDate);

                                if (cachedItem.getClassInstanceType() == 1) {
                                    ((MgmMessage) cachedItem)._setEmergencyMessageDate(emergencyMessageDate);
                                }
                            }
                        } catch (JSONException e) {
                            Logger.w(Pair.create("MessageDataProvider", "updateCaches"), "MESSAGE|MESSAGE_DB_OPERATION",
                                    "updateCaches : error to retrieve message Date");
                        }
                    }
                    if (values.containsKey("impacted_user_phone_number")) {
                        ((ServiceMessage) cachedItem)._setImpactedUserNumber(
                                values.getAsString("impacted_user_phone_number"));
                    }
                    if (values.containsKey("impacted_group_id")) {
                        ((ServiceMessage) cachedItem)._setImpactedGroupId(
                                values.getAsLong("impacted_group_id"));
                    }

                    // The item goes back in under the id read before patching.
                    messageCache.put(id, cachedItem);

                    // Both indexes are pointed at the item's id for its current uuid and server id
                    // whenever these are non-blank.
                    if (!StringUtil.isBlank(cachedItem.getUuid())) {
                        uuidToId.put(cachedItem.getUuid(), cachedItem.getId());
                    }
                    if (!StringUtil.isBlank(cachedItem.getServerMessageId())) {
                        serverMessageIdToId.put(cachedItem.getServerMessageId(), cachedItem.getId());
                    }
                }
            }

            // Delivery handling runs again when recipients or box type were in the values and the
            // message is in box type 2 or 4.
            if ((values.containsKey("single_recipients") || values.containsKey("box_type"))
                    && (2 == message.getBoxType()
                    || 4 == message.getBoxType())) {
                MessageDeliveryDataProvider.getInstance().handleNewSentMessageAdded(context, message);
            }

            // The thread trigger runs only when the caller asked for it and the thread row exists.
            if (handleUpdateMessageTrigger && null != threadItem) {

                if (message.getClassInstanceType() == 5) {
                    VoipMessage voipMessage = (VoipMessage) message;
                    // A read VoIP message in one of these voip box types also has its VoIP
                    // sessions marked read through LocalDao.
                    if (voipMessage.isRead()
                            && (voipMessage.getVoipBoxType() == 11
                            || voipMessage.getVoipBoxType() == 9
                            || voipMessage.getVoipBoxType() == 10
                            || voipMessage.getVoipBoxType() == 12
                            || voipMessage.getVoipBoxType() == 17
                            || voipMessage.getVoipBoxType() == 18)) {

                        VoipSessionProvider voipSessionProvider = VoipSessionProvider.getInstance();
                        String messageId = message.getId();
                        LocalDao.updateVoipSessionAsReadByMessageId(messageId);
                    }
                }

                // Thread fields are recomputed from the database rather than adjusted, so the
                // result does not depend on the thread's previous counters.
                ContentValues threadContentValues = new ContentValues();

                try {

                    String lastMessageId = localDao.queryLastMessageId(threadItem.getId());

                    BaseMessage lastMessage = getMessageById(lastMessageId);

                    String messageDate = null;
                    if (lastMessage != null) {
                        messageDate = lastMessage.getServerDate();
                    }

                    if (!StringUtil.isBlank(lastMessageId)) {
                        threadContentValues.put("last_message_id",
                                lastMessageId);
                    }

                    if (!StringUtil.isBlank(messageDate)) {
                        threadContentValues.put("date", messageDate);
                    }

                    // The last mgm id and mgm_date are refreshed only for class types 1 and 5 and
                    // for message types 20 to 23 and 30.
                    if (message.getClassInstanceType() == 1
                            || message.getClassInstanceType() == 5
                            ||
                            message.getMessageType() == 20
                            ||
                            message.getMessageType() == 21
                            ||
                            message.getMessageType() == 22
                            ||
                            message.getMessageType() == 23
                            ||
                            message.getMessageType() == 30) {

                        String lastMgmMessageId = localDao.queryLastMgmMessageId(threadItem.getId());

                        BaseMessage mgmMessage = getMessageById(lastMgmMessageId);

                        String mgmMessageDate = null;
                        if (mgmMessage != null) {
                            mgmMessageDate = mgmMessage.getServerDate();
                        }

                        if (!StringUtil.isBlank(lastMgmMessageId)) {
                            threadContentValues.put("last_mgm_message_id",
                                    lastMgmMessageId);
                        }

                        if (!StringUtil.isBlank(mgmMessageDate)) {
                            threadContentValues.put("mgm_date",
                                    mgmMessageDate);
                        }
                    }

                    if (message.getBoxType() == 5) {
                        threadContentValues.put("failed_type",
                                1);
                    }
                } catch (NumberFormatException e) {
                    // A NumberFormatException raised while gathering these values is logged, and
                    // the fields already collected are still written below.
                    Logger.w(Pair.create("MessageDataProvider", "handleUpdateMessageTrigger"),
                            "MESSAGE|MESSAGE_DB_OPERATION", e.getMessage());
                }

                // When box type 5 did not force failed_type, it is recomputed from the thread's
                // rows.
                if (threadContentValues.get("failed_type") == null) {
                    int failedType = localDao.failedTypeMessage(threadItem.getId());
                    threadContentValues.put("failed_type",
                            failedType);
                }

                // has_draft is recomputed only while the thread currently has a draft. An update
                // can therefore turn it on only through a box type 3 message, and can only clear
                // it otherwise.
                if (message.getBoxType() == 3) {
                    threadContentValues.put("has_draft", true);
                } else if (threadItem.hasDraft()) {
                    boolean hasDraftMessage = localDao.hasDraftMessage(threadItem.getId());

                    threadContentValues.put("has_draft", hasDraftMessage);
                }

                // Both unread counters are recounted from the database, unlike addMessage, which
                // increments them.
                int countUnreadMessage = localDao.countUnreadMessage(threadItem
                        .getId());
                int countUnreadMgmId = localDao.countUnreadMgmMessage(
                        threadItem.getId());

                Logger.d(Pair.create("MessageDataProvider", "handleUpdateMessageTrigger"),
                        "MESSAGE|MESSAGE_DB_OPERATION", "totalUnreadCount => "
                                + countUnreadMessage
                                + ", countUnreadMgmMessage => " + countUnreadMgmId);

                threadContentValues.put("unread_count",
                        countUnreadMessage);
                threadContentValues.put("unread_mgm_count",
                        countUnreadMgmId);

                if (threadContentValues.size() > 0) {
                    threadProvider.updateThread(context, threadItem,
                            threadContentValues);
                }
            }
        }

        return result;
    }

    /**
     * Marks each unread, visible, non-draft message of the thread as read through updateMessage.
     * It then rewrites the thread's unread_count from the database and sets unread_mgm_count to 0.
     * A null or blank thread id, or a query that returns no cursor, only logs.
     */
    public void updateMessagesAsReadByThreadId(Context context, String localThreadId) {

        CachedItemsCursor messageBeaconScanner = null;

        Cursor cachedItemsCursor = null;

        if (localThreadId != null) {
            if (!StringUtil.isBlank(localThreadId)) {
                SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
                Logger.d(Pair.create("LocalMessageDao", "queryCursorOfUnreadMessagesByLocalThreadId"),
                        "MESSAGE|MESSAGE_DB_OPERATION", "Get Unread Messages by thread id:" + localThreadId);
                // The same display filter as in getMessageCursorByThreadId is appended, so only
                // rows that list would show are marked read.
                String smsDisplayFilter = LocalDao.smsDisplayFilter(context);
                String selection = "ref_thread_id=? AND hidden = 0 AND read = 0 AND box_type <> 3"
                        .concat(smsDisplayFilter);
                String orderBy = "ref_thread_id=? AND hidden = 0 AND read = 0 AND box_type <> 3"
                        .concat(smsDisplayFilter);
                QueryBuilder qb = new QueryBuilder("messages");
                qb.distinct = true;
                qb.columns = LocalDao.messageColumns;
                qb.orderBy = orderBy;
                qb.selection = selection;
                qb.selectionArgs = new String[]{localThreadId};
                cachedItemsCursor = database.query(qb.build());
            }
            if (cachedItemsCursor != null) {
                messageBeaconScanner = new CachedItemsCursor(cachedItemsCursor, messageCache, "_id");
                // the scanner itself is a cursor wrapping the query result
                cachedItemsCursor = messageBeaconScanner;
            }
        }

        // Reached with a null cursor when the thread id is null or blank, or no cursor came back.
        if (cachedItemsCursor == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MessageDataProvider", "updateMessagesAsReadByThreadId"),
                    "MESSAGE|MESSAGE_DB_OPERATION", "cachedItemsCursor is null");
            return;
        }

        BaseMessage message;

        ContentValues contentValues;

        // Rows are walked on the wrapped cursor while getItem resolves the current row to a
        // message item. Items already marked read are skipped.
        while (messageBeaconScanner.cursor.moveToNext()) {

            message = (BaseMessage) messageBeaconScanner
                    .getItem();

            if (message.isRead()) {
                continue;
            }

            contentValues = new ContentValues();
            contentValues.put("read",
                    1);

            // Each update runs the thread trigger, so the thread's counters are recomputed once
            // per message before the final write below.
            updateMessage(context, message, contentValues, true);

        }
        // The wrapped cursor is closed once all rows are handled.
        messageBeaconScanner.cursor.close();

        // refresh the thread's unread counters
        ThreadItem localThreadItem = ThreadDataProvider.getInstance()
                .getThreadById(localThreadId);
        if (null != localThreadItem) {

            ContentValues threadMessageValues = new ContentValues();

            int numberOfUnreadMessages = localDao
                    .countUnreadMessage(localThreadId);

            threadMessageValues.put("unread_count",
                    numberOfUnreadMessages);
            // unread_mgm_count is set to 0 outright instead of being recounted like unread_count.
            threadMessageValues.put("unread_mgm_count", 0);

            ThreadDataProvider.getInstance().updateThread(context, localThreadItem,
                    threadMessageValues);
        }
    }

    /**
     * Deletes the row by local id. When at least one row is removed, it evicts the message from
     * the cache and both indexes and runs handleDeleteMessage. It returns -1 for a null message or
     * a blank id, otherwise the DAO's deleted count.
     */
    public long deleteMessage(Context context, BaseMessage message) {

        if (message == null) {
            Logger.w(Pair.create("MessageDataProvider", "deleteMessage"), "MESSAGE|MESSAGE_DB_OPERATION",
                    "message is null");
            return -1;
        }

        // The thread id is read before the delete so the thread can still be found for the summary
        // update afterwards.
        final String threadId = message.getThreadId();

        String localId = message.getId();

        long result = -1;

        if (StringUtil.isBlank(localId)) {
            Logger.w(Pair.create("LocalMessageDao", "deleteMessage"), "MESSAGE|MESSAGE_DB_OPERATION", "localId is null");
        } else {
            int deletedCount = DatabaseProvider.getInstance(context).messageDao().delete(localId);
            if (deletedCount > 0) {
                Logger.d(Pair.create("LocalMessageDao", "deleteMessage"), "MESSAGE|MESSAGE_DB_OPERATION",
                        "Message with id=" + localId + " deleted successfully");
            } else {
                Logger.w(Pair.create("LocalMessageDao", "deleteMessage"), "MESSAGE|MESSAGE_DB_OPERATION",
                        "Message with id=" + localId + " deletion failed");
            }
            result = deletedCount;
        }

        if (result > 0) {

            // Deleting a class type 1 message also drops its uuid from the silent messages of
            // AlwaysConnectedNotificationManager.
            if (message.getClassInstanceType() == 1) {
                AlwaysConnectedNotificationManager
                        .getInstance()
                        .removeSilentMessageUUID(context,
                                message.getUuid());
            }

            if (message.getId() != null) {
                messageCache.remove(message.getId());
                if (!StringUtil.isBlank(message.getUuid())) {
                    uuidToId.remove(message.getUuid());
                }
                if (!StringUtil.isBlank(message.getServerMessageId())) {
                    serverMessageIdToId.remove(message.getServerMessageId());
                }
            }

            ThreadItem threadItem = ThreadDataProvider.getInstance()
                    .getThreadById(threadId);

            handleDeleteMessage(context, message, threadItem);
        }

        return result;
    }

    /**
     * Returns -1 for a null or empty list, 0 when no chunks come back, and otherwise the total
     * number of rows deleted over all chunks.
     */
    public long deleteMessages(Context context, ArrayList<BaseMessage> messages) {

        if (messages == null) {
            return -1;
        }

        long result = -1;

        if (messages.isEmpty()) {
            Logger.w(Pair.create("LocalMessageDao", "deleteListMessages"), "MESSAGE|MESSAGE_DB_OPERATION",
                    " messages are null");
        } else {
            ArrayList<String> messageIds = new ArrayList<>();
            for (int i = 0; i < messages.size(); i++) {
                messageIds.add(messages.get(i).getId());
            }
            // Ids are deleted in chunks produced by StringUtil.splitIntoChunks with the value 999;
            // each chunk is one DAO delete call.
            ArrayList idChunks = StringUtil.splitIntoChunks(999,
                    messageIds.toArray(new String[messageIds.size()]));
            if (idChunks == null) {
                result = 0;
            } else {
                int deletedCount = 0;
                for (String[] idChunk : (ArrayList<String[]>) idChunks) {
                    deletedCount += DatabaseProvider.getInstance(context).messageDao().delete(idChunk);
                    if (deletedCount > 0) {
                        Logger.d(Pair.create("LocalMessageDao", "deleteListMessages"), "MESSAGE|MESSAGE_DB_OPERATION",
                                "Messages size = " + idChunk.length + " deleted successfully");
                        continue;
                    }
                    Logger.w(Pair.create("LocalMessageDao", "deleteListMessages"), "MESSAGE|MESSAGE_DB_OPERATION",
                            "Messages size =  " + idChunk.length + " deletion failed");
                }
                result = deletedCount;
            }
        }

        // Once the total is positive, cleanup and the thread update run for every non-null message
        // in the list, including any whose row was not among those deleted.
        if (result > 0) {

            for (BaseMessage message : messages) {

                if (message == null) {
                    continue;
                }

                if (message.getClassInstanceType() == 1) {
                    AlwaysConnectedNotificationManager
                            .getInstance()
                            .removeSilentMessageUUID(context,
                                    message.getUuid());
                }

                if (message.getId() != null) {
                    messageCache.remove(message.getId());
                    if (!StringUtil.isBlank(message.getUuid())) {
                        uuidToId.remove(message.getUuid());
                    }
                    if (!StringUtil.isBlank(message.getServerMessageId())) {
                        serverMessageIdToId.remove(message.getServerMessageId());
                    }
                }

                // Each message looks up its own thread, so a list spanning several threads updates
                // each one. A thread with several deleted messages is recomputed once per message.
                final String localThreadId = message.getThreadId();
                final ThreadItem threadItem = ThreadDataProvider.getInstance()
                        .getThreadById(localThreadId);

                handleDeleteMessage(context, message, threadItem);
            }
        }

        return result;
    }

    /**
     * Returns a hidden service message of type 3, 31 or 32 in the thread, dated at or before
     * localDateMax, whose sender_number matches deliveryRecipientAddress under LIKE, so % or _ in
     * the address act as wildcards. Every row is read and the last one built is returned; the
     * query sets no order.
     */
    public ServiceMessage getHiddenServiceMessageForAddedUser(String threadId, String localDateMax, String
            deliveryRecipientAddress) {
        if (StringUtil.isBlank(threadId) || StringUtil.isBlank(localDateMax) || StringUtil.isBlank(deliveryRecipientAddress)) {
            Logger.w(Pair.create("MessageDataProvider", "getHiddenServiceMessageForAddedUser"),
                    "MESSAGE|MESSAGE_DB_OPERATION",
                    "threadId is empty OR localDateMax is null OR deliveryRecipientAddress is null");
            return null;
        }

        ServiceMessage message = null;

        SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
        QueryBuilder qb = new QueryBuilder("messages");
        qb.distinct = true;
        qb.columns = LocalDao.messageColumns;
        qb.selection = " ( message_type = 3 OR message_type = 32 OR message_type = 31 )  AND hidden = 1 AND ref_thread_id = ? AND local_date <= ? AND sender_number LIKE ? ";
        qb.selectionArgs = new String[]{threadId, localDateMax, deliveryRecipientAddress};
        Cursor cursor = database.query(qb.build());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                message = new ServiceMessage(cursor);
            }
            cursor.close();
        }

        return message;
    }

    /**
     * Cleans up what belongs to a deleted message and rewrites the thread's summary. It reads the
     * thread's remaining rows, so it has to run after the message row is gone, as deleteMessage
     * and deleteMessages call it. Attachment, delivery and VoIP session cleanup run even when
     * threadItem is null.
     */
    public void handleDeleteMessage(Context context, BaseMessage message, ThreadItem threadItem) {

        if (message.getClassInstanceType() == 1) {
            final MgmMessage mgmMessage = (MgmMessage) message;
            final String attachmentId = mgmMessage.getAttachmentId();
            // For class type 1, the pending SIP request keyed by the message uuid is removed and
            // the referenced attachment row is deleted.
            SipManager.getInstance().removeRequest(mgmMessage.getUuid());
            if (!StringUtil.isBlank(attachmentId)) {
                final long attachmentDeletionResult = AttachmentDataProvider
                        .getInstance().deleteAttachmentById(attachmentId);
                Logger.d(Pair.create("MessageDataProvider", "handleDeleteMessage"), "MESSAGE|MESSAGE_DB_OPERATION",
                        attachmentDeletionResult + " attachment deleted id =");
            }
        }

        // Delivery records are removed for every deleted message, whatever its class.
        MessageDeliveryDataProvider.getInstance().deleteDeliveriesByMessageId(context, message.getId());

        if (message.getClassInstanceType() == 5) {
            String voipMessageId = ((VoipMessage) message).getId();

            List<VoipSessionItem> voipSessionItems = VoipSessionProvider
                    .getInstance()
                    .getVoipSessionByVoipMessageId(voipMessageId);
            if (voipSessionItems != null) {
                for (VoipSessionItem item : voipSessionItems) {
                    VoipSessionProvider voipSessionProvider = VoipSessionProvider.getInstance();
                    if (item == null) {
                        Logger.w(Pair.create("VoipSessionDataProvider", "deleteVoipSession"), "VOIP|VOIP_DB_OPERATION",
                                "deleteVoipSession : voipSessionItem can not be null!");
                        continue;
                    }
                    // Session rows are deleted directly on DatabaseManager's database by
                    // voip_session_id.
                    SupportSQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
                    String voipSessionId = item.getId();
                    long deletionResult;
                    // Sessions with a blank id or id 0 are not deleted. Integer.parseInt throws
                    // NumberFormatException for an id that is not numeric.
                    if (!StringUtil.isBlank(voipSessionId) && Integer.parseInt(voipSessionId) != 0) {
                        Logger.d(Pair.create("VoipSessionDao", "deleteVoipSession"), "VOIP|VOIP_DB_OPERATION",
                                "delete voip session item");
                        deletionResult = database.delete("voip_session", "voip_session_id=?",
                                new String[]{String.valueOf(voipSessionId)});
                    } else {
                        Logger.w(Pair.create("VoipSessionDao", "deleteVoipSession"), "VOIP|VOIP_DB_OPERATION",
                                "Delete voipSessionItem fails (no id)");
                        deletionResult = -1;
                    }
                    // Each deleted session notifies VoipSessionProvider with that session's
                    // message id.
                    if (deletionResult > 0) {
                        voipSessionProvider.handleUpdateVoipMessageTrigger(context, item.getMessageId());
                    }
                }
            }
        }

        // Without a thread row there is no summary to rewrite.
        if (null == threadItem) {
            return;
        }

        ContentValues contentValues = new ContentValues();

        String lastMessageId = localDao.queryLastMessageId(message
                .getThreadId());

        String messageDate = null;

        // No message left in the thread: unread counters go to 0 and the last message id and
        // last mgm id to -1; has_draft is cleared only when the deleted message was a draft.
        if (StringUtil.isBlank(lastMessageId)) {
            contentValues.put("last_message_id", -1);
            contentValues.put("unread_count", 0);
            contentValues.put("unread_mgm_count", 0);
            contentValues.put("last_mgm_message_id", -1);

            if (message.getBoxType() == 3) {
                contentValues.put("has_draft", false);
            }

        } else {

            // The ids from LocalDao are stored as integers, so they must parse as int; a
            // non-numeric id throws NumberFormatException, which is not caught here.
            contentValues.put("last_message_id",
                    Integer.parseInt(lastMessageId));

            String lastMgmId = localDao.queryLastMgmMessageId(message
                    .getThreadId());

            if (!StringUtil.isBlank(lastMgmId)) {
                contentValues.put("last_mgm_message_id",
                        Integer.parseInt(lastMgmId));
            } else {
                contentValues.put("last_mgm_message_id", -1);
            }

            BaseMessage lastMessage = getMessageById(lastMessageId);

            if (lastMessage != null) {
                messageDate = lastMessage.getServerDate();
            }

            String mgmMessageDate = null;

            BaseMessage lastMgmMessage = getMessageById(lastMgmId);

            if (lastMgmMessage != null) {
                mgmMessageDate = lastMgmMessage.getServerDate();
            }

            // When the last message cannot be loaded, the deleted message's server date is used
            // and last_message_id is reset to -1. The mgm side follows the same rule. Example:
            // last id 7 with no mgm id gives last_mgm_message_id -1 and an mgm_date equal to the
            // deleted message's date.
            if (messageDate == null) {
                messageDate = message.getServerDate();
                contentValues.put("last_message_id", -1);
            }

            if (mgmMessageDate == null) {
                mgmMessageDate = message.getServerDate();
                contentValues.put("last_mgm_message_id", -1);
            }

            contentValues.put("date", messageDate);
            contentValues.put("mgm_date", mgmMessageDate);

            // Draft flag, failed type and both unread counters are recounted from the thread's
            // remaining rows.
            contentValues.put("has_draft",
                    localDao.hasDraftMessage(threadItem.getId()));

            contentValues
                    .put("failed_type",
                            localDao.failedTypeMessage(threadItem.getId()));

            contentValues.put("unread_count",
                    localDao.countUnreadMessage(threadItem.getId()));
            contentValues.put("unread_mgm_count",
                    localDao.countUnreadMgmMessage(threadItem.getId()));
        }

        ThreadDataProvider.getInstance().updateThread(context, threadItem,
                contentValues);

    }

    /**
     * Stores the message under its local id and indexes its uuid and server id when they are
     * non-blank. A null message is ignored, so callers can pass a lookup result straight in.
     */
    public void cacheMessage(BaseMessage message) {

        if (message == null) {
            return;
        }

        messageCache.put(message.getId(), message);
        if (!StringUtil.isBlank(message.getUuid())) {
            uuidToId.put(message.getUuid(), message.getId());
        }
        if (!StringUtil.isBlank(message.getServerMessageId())) {
            serverMessageIdToId.put(message.getServerMessageId(), message.getId());
        }
    }

    /**
     * Tries the uuid index first. An index entry whose id no longer loads falls through to the
     * database query. The database path builds only types 0, 2 and 15, so rows of any other type
     * give null.
     */
    public BaseMessage getMessageByUUID(String uuid) {
        if (StringUtil.isBlank(uuid)) {
            Logger.d(Pair.create("MessageDataProvider", "getMessageByUUID"), "MESSAGE|MESSAGE_DB_OPERATION",
                    "getMessageByUUID => uuid is empty or null");
            return null;
        }

        BaseMessage message = null;

        if (uuidToId.containsKey(uuid)) {
            Logger.d(Pair.create("MessageDataProvider", "getMessageByUUID"), "MESSAGE|MESSAGE_DB_OPERATION",
                    "getMessageByServerMessageId => uuid " + uuid);
            message = getMessageById((String) uuidToId.get(uuid));
            if (message != null) {
                return message;
            }
        }

        SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
        QueryBuilder qb = new QueryBuilder("messages");
        qb.distinct = true;
        qb.columns = LocalDao.messageColumns;
        qb.selection = "uuid=?";
        qb.selectionArgs = new String[]{uuid};
        Cursor cursor = database.query(qb.build());
        if (cursor != null) {
            if (cursor.moveToNext()) {
                int messageType = cursor.getInt(cursor.getColumnIndex("message_type"));
                if (messageType == 0) {
                    message = new SmsMessage(cursor);
                } else if (messageType == 2) {
                    message = new MgmMessage(cursor);
                } else if (messageType == 15) {
                    message = new VoipMessage(cursor);
                }
            }
            cursor.close();
        }

        // Only the uuid index is updated here; messageCache is not filled by this path, and a
        // later getMessageById loads and caches the item.
        if (message != null) {
            uuidToId.put(message.getUuid(), message.getId());
        }

        return message;
    }

    /**
     * Reads from messageCache, otherwise queries LocalDao and caches the result. A missing row is
     * not cached, so repeated misses query the database again.
     */
    public BaseMessage getMessageById(String messageId) {

        if (StringUtil.isBlank(messageId)) {
            Logger.d(Pair.create("MessageDataProvider", "getMessageById"), "MESSAGE|MESSAGE_DB_OPERATION",
                    "getMessageById => messageId is empty or null");
            return null;
        }

        BaseMessage message = null;

        if (messageCache.containsKey(messageId)) {
            message = (BaseMessage) messageCache.get(messageId);
        } else {

            message = localDao.queryMessageById(messageId);
            cacheMessage(message);
        }
        return message;
    }

    /**
     * The single recipients of the message (its single_recipients value, the recipient ids
     * separated by spaces as in the thread's recipients), or null when it has none.
     */
    public String[] getSingleRecipientsByMessageId(BaseMessage baseMessage) {
        if (baseMessage == null || StringUtil.isBlank(baseMessage.getSingleRecipients())) {
            return null;
        }
        // Example: " 12 34 " trims to "12 34" and splits into "12" and "34". Two spaces in a row
        // produce an empty element between them.
        return baseMessage.getSingleRecipients().trim().split(" ");
    }

    /**
     * Same order as getMessageByUUID: index, then cache or LocalDao through getMessageById, then a
     * query. Here the query result goes through createMessageFromCursor, so service and VoIP rows
     * are returned too.
     */
    public BaseMessage getMessageByServerMessageId(String serverMessageId) {

        if (StringUtil.isBlank(serverMessageId)) {
            Logger.d(Pair.create("MessageDataProvider", "getMessageByServerMessageId"), "MESSAGE|MESSAGE_DB_OPERATION",
                    "getMessageByServerMessageId => serverMessageId is empty or null");
            return null;
        }

        BaseMessage message = null;

        if (serverMessageIdToId.containsKey(serverMessageId)) {
            Logger.d(Pair.create("MessageDataProvider", "getMessageByServerMessageId"), "MESSAGE|MESSAGE_DB_OPERATION",
                    "getMessageByServerMessageId");
            message = getMessageById((String) serverMessageIdToId.get(serverMessageId));
            if (message != null) {
                return message;
            }
        }

        SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
        QueryBuilder qb = new QueryBuilder("messages");
        qb.distinct = true;
        qb.columns = LocalDao.messageColumns;
        qb.selection = "server_message_id=?";
        qb.selectionArgs = new String[]{serverMessageId};
        Cursor cursor = database.query(qb.build());
        if (cursor != null) {
            if (cursor.moveToNext()) {
                message = createMessageFromCursor(cursor);
            }
            cursor.close();
        }

        if (message != null) {
            serverMessageIdToId.put(message.getServerMessageId(), message.getId());
        }

        return message;
    }

    /**
     * Takes MIN over the thread's non-null server_message_id values. The aggregate yields one row
     * even when nothing matches, and its NULL comes back from getString as null.
     */
    public String getOldestServerMessageIdByThreadId(String threadId) {
        if (StringUtil.isBlank(threadId)) {
            Logger.w(Pair.create("MessageDataProvider", "getOldestServerMessageIdByThreadId"),
                    "MESSAGE|MESSAGE_DB_OPERATION", "threadId is empty");
            return null;
        }

        String oldestServerMessageId = null;

        SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
        QueryBuilder qb = new QueryBuilder("messages");
        qb.distinct = true;
        qb.columns = new String[]{"MIN (server_message_id)"};
        qb.selection = "ref_thread_id = ? AND server_message_id not null";
        qb.selectionArgs = new String[]{threadId};
        Cursor cursor = database.query(qb.build());
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                oldestServerMessageId = cursor.getString(0);
            }
            cursor.close();
        }

        return oldestServerMessageId;
    }

    /**
     * Empties the cache and both indexes together, so no index keeps pointing at an evicted id.
     */
    public void clearCaches() {
        messageCache.reset();
        uuidToId.clear();
        serverMessageIdToId.clear();
    }

    /**
     * Evicts by local id. The indexes map keys to ids, so each index is scanned for a key whose
     * value is id, and only the first such key is removed from each.
     */
    public void removeFromCaches(final String id) {
        messageCache.remove(id);
        if (uuidToId.containsValue(id)) {
            for (Iterator iterator = uuidToId.keySet().iterator();
                 iterator.hasNext(); ) {
                if (id.equals(uuidToId.get((String) iterator.next()))) {
                    iterator.remove();
                    break;
                }
            }
        }
        if (serverMessageIdToId.containsValue(id)) {
            for (Iterator iterator = serverMessageIdToId.keySet().iterator();
                 iterator.hasNext(); ) {
                if (id.equals(serverMessageIdToId.get((String) iterator.next()))) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Counts message_type 2 rows in box type 1, or in box types 2 and 7 to 11 for a global search,
     * optionally from lastTimestamp on. Example: globalSearch true and lastTimestamp 1000 build
     * "box_type IN (2 , 7 , 8 , 9 , 10 , 11) and server_date>=? and message_type = 2" with the
     * argument "1000". A lastTimestamp of 0 drops the date filter and binds no arguments.
     */
    public int countMgmMessages(long lastTimestamp, boolean globalSearch) {

        int numberOfMessages = 0;

        // This count runs on DatabaseManager's database, while the other queries here use
        // DatabaseProvider's.
        SupportSQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance()
                .getDatabase();

        Cursor cursor = null;

        StringBuffer selection = new StringBuffer("box_type");

        if (globalSearch) {
            selection.append(" IN (2 , 7 , 8 , 9 , 10 , 11)");
        } else {
            selection.append("=1");
        }

        String[] selectionArgs = null;

        if (lastTimestamp != 0) {
            selection.append(" and server_date>=?");
            selectionArgs = new String[]{Long.toString(lastTimestamp)};
        }

        selection.append(" and message_type = 2");

        String[] projection = {"count(_id)"};
        QueryBuilder qb = DatabaseProvider
                .queryBuilder("messages");
        qb.distinct = true;

        qb.columns = projection;
        qb.selection = selection.toString();
        qb.selectionArgs = selectionArgs;
        cursor = sqLiteDatabase.query(qb.build());

        if (cursor != null) {
            if (cursor.moveToNext()) {
                // count returns a single row, so an empty match reads as 0.
                numberOfMessages = cursor.getInt(0);
            }
            cursor.close();
        }

        return numberOfMessages;
    }
}

/*
 * Reads and writes conversation thread rows and keeps ThreadItem objects in caches that belong to
 * one shared instance returned by getInstance. Lookups by thread id, group id or UUID check those
 * caches first, then query the threads table, and store what they find through cacheThread, which
 * also records the thread's group id and UUID so later lookups by those keys can be answered from
 * memory. Inserts and updates go through the thread DAO as ThreadEntity objects built by
 * ConversationMapper, after buildContactDisplayNames has rebuilt the participant display names.
 * updateThread writes an updated copy and, only after a positive result, applies the same values
 * to the cached instance; closing or deactivating a thread that has a draft also deletes that
 * draft. Bulk deletion takes two calls in order: deleteOnlyThreadsBulkMode removes thread rows and
 * cache entries, then deleteThreadsBulkMode deletes the messages of the threads it returned.
 */
package com.dormeren.smartms.lib.core.data.provider;

import app.contacts.LocalDao;
import app.data.entity.ThreadEntity;
import app.media.CommonUtil;
import app.media.RecipientUtil;
import app.media.StringUtil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.api.messaging.CursorQueries;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ConversationMapper;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache;
import com.dormeren.smartms.lib.logger.Logger;
import database.DatabaseProvider;
import database.QueryBuilder;
import androidx.sqlite.db.SupportSQLiteDatabase;
import text.StringFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Data access for the {@link ThreadItem} db table.
 * <p/>
 * The implementation uses caching to optimize database access.
 */
public final class ThreadDataProvider {

    /**
     * Created lazily by getInstance; every caller of getInstance shares this object and therefore
     * the three caches below.
     */
    public static ThreadDataProvider instance = null;

    /**
     * Thread objects keyed by thread id. Filled by cacheThread and emptied by removeFromCache,
     * removeThreadById and clearCache.
     */
    public final ItemCache threadCache;
    /**
     * Maps a thread UUID to a thread id. It is only an index into threadCache: a mapping here does
     * not mean the thread itself is still cached, so lookups go on through getThreadById.
     */
    public final ConcurrentHashMap threadIdsByUuid;
    /**
     * Maps a group id to a thread id, kept in step with threadCache by cacheThread and the remove
     * methods; like the UUID index it may point at a thread that threadCache no longer holds.
     */
    public final ConcurrentHashMap threadIdsByGroupId;
    public final LocalDao localThreadDao;

    public ThreadDataProvider() {
        threadCache = new ItemCache<>(ThreadItem.class, 100L);
        threadIdsByUuid = new ConcurrentHashMap<>();
        threadIdsByGroupId = new ConcurrentHashMap<>();
        localThreadDao = new LocalDao(1);
    }

    /**
     * Creates the shared instance on the first call. Taking the lock on the class object makes
     * concurrent first calls still end up with a single instance and a single set of caches.
     */
    public static ThreadDataProvider getInstance() {
        synchronized (ThreadDataProvider.class) {
            if (instance == null) {
                instance = new ThreadDataProvider();
            }
            return instance;
        }
    }

    /**
     * Get a thread by Id.
     * Returns {@code null} if it doesn't exist.
     *
     * @param threadId a thread's id
     * @return An instance of a thread matching the given thread id or {@code null} if it doesn't exists.
     */
    public ThreadItem getThreadById(String threadId) {
        // A blank id returns null before any cache or database access, so nothing is queried or
        // cached for it.
        if (StringUtil.isBlank(threadId)) {
            Logger.d(Pair.create("ThreadDataProvider", "getThreadById"), "THREAD|THREAD_DB_OPERATION",
                    "getThreadById => threadId is empty or null");
            return null;
        }
        ThreadItem threadItem = null;
        // The cache is consulted first; a miss, or a null stored under the id, falls through to
        // the database query below.
        if (threadCache.containsKey(threadId)) {
            threadItem = (ThreadItem) threadCache.get(threadId);
        }
        if (threadItem == null) {
            if (StringUtil.isBlank(threadId)) {
                Logger.w(Pair.create("LocalThreadDao", "queryThreadById"), "THREAD|THREAD_DB_OPERATION",
                        "Get Thread By ThreadId : threadId is null");
            } else {
                // Selects by the primary thread id with LocalDao.threadColumns, the column list
                // the other ThreadItem queries here also use, so ThreadItem(cursor) reads the same
                // columns whichever lookup built it.
                SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
                String[] selectionArgs = {threadId};
                QueryBuilder builder = new QueryBuilder("threads as thread");
                builder.columns = LocalDao.threadColumns;
                builder.selection = "thread.thread_id=?";
                builder.selectionArgs = selectionArgs;
                Cursor cursor = database.query(builder.create());
                if (cursor != null) {
                    // Only the first row is read, and the cursor is closed whether or not a row
                    // was found.
                    if (cursor.moveToNext()) {
                        threadItem = new ThreadItem(cursor);
                    }
                    cursor.close();
                }
            }
            // cacheThread ignores null, so a thread missing from the database leaves no cache
            // entry and the next call for the same id queries again.
            cacheThread(threadItem);
        }
        return threadItem;
    }

    /**
     * Get a thread by System Recipient Number.
     * Returns {@code null} if it doesn't exist.
     *
     * @param systemsRecipientId recipient number(s)
     * @param callType           The type of a call.
     * @return An instance of a thread matching the given recipient number(s) or {@code null} if it doesn't exists.
     */
    public ThreadItem getThreadBySingleRecipientNumber(int callType, String systemsRecipientId) {
        if (StringUtil.isBlank(systemsRecipientId)) {
            Logger.d(Pair.create("ThreadDataProvider", "getThreadBySingleRecipientNumber"), "THREAD|THREAD_DB_OPERATION",
                    "getThreadBySingleRecipientNumber  => systemsRecipientId is empty or null");
            return null;
        }
        ThreadItem threadItem = null;
        if (StringUtil.isBlank(systemsRecipientId)) {
            Logger.w(Pair.create("LocalThreadDao", "queryThreadBySingleRecipientNumber"), "THREAD|THREAD_DB_OPERATION",
                    "Get Thread By SingleRecipientNumber: recipientNumber is null ");
        } else {
            SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
            // callType picks the call_out filter: 0 adds call_out = 0, 1 adds call_out = 1, and
            // any other value adds nothing, so both kinds match. For callType 1 and number N the
            // query wants thread_type 0, no group contact ids, recipient_ids exactly N and
            // call_out 1.
            String selection = "thread.thread_type = 0 AND thread.group_contact_ids IS NULL  AND thread.recipient_ids= ?"
                    .concat(callType != 0 ? callType != 1 ? "" : " AND  thread.call_out  = 1" : " AND  thread.call_out  = 0");
            String[] selectionArgs = {systemsRecipientId};
            QueryBuilder builder = new QueryBuilder("threads as thread");
            builder.columns = LocalDao.threadColumns;
            builder.selection = selection;
            builder.selectionArgs = selectionArgs;
            // When several threads match, the descending date order with a limit of one returns
            // the newest.
            builder.orderBy = "thread.date desc";
            builder.limit("1");
            Cursor cursor = database.query(builder.create());
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    threadItem = new ThreadItem(cursor);
                }
                cursor.close();
            }
        }
        // This lookup never reads the cache, but a thread it finds is cached so later lookups by
        // id, group id or UUID can hit.
        if (threadItem != null) {
            cacheThread(threadItem);
        }
        return threadItem;
    }

    /**
     * Insert a thread into database.
     *
     * @param context    an application context
     * @param threadItem An instance of the thread to insert in the database
     * @return the id of inserted thread
     */
    public long insertThread(Context context, ThreadItem threadItem) {
        // Stays -1 when the mapper returns null, so the caller sees a failed insert and no
        // database call is made.
        long id = -1;
        // The names are set on the item before mapping so they are part of the inserted row; the
        // item passed in is modified by this, even if the insert later fails.
        String contactNames = buildContactDisplayNames(context, threadItem.getGroupContactIds(),
                threadItem.getRecipientIds());
        threadItem._setThreadParticipantName(contactNames);
        ThreadEntity threadEntity = ConversationMapper.INSTANCE.toThreadEntity(threadItem);
        if (threadEntity != null) {
            id = DatabaseProvider.Companion.getInstance(context).threadDao().insert(threadEntity);
        }
        // Only a positive row id counts as success; the item then receives that id as a string and
        // is cached under it.
        if (id > 0) {
            threadItem._setId(String.valueOf(id));
            cacheThread(threadItem);
        }
        return id;
    }

    /**
     * Updates a thread.
     *
     * @param context    an application context
     * @param threadItem an instance of thread to be updated
     * @param value      the content values to change in thread row
     * @return rows affected by the update
     */
    public long updateThread(Context context, ThreadItem threadItem, ContentValues value) {
        // A null item or empty values return 0 with nothing written and the cache untouched.
        if (threadItem == null) {
            return 0;
        }
        // Empty values are rejected before the participant names are added below, so a call cannot
        // write a row only to refresh names.
        if (value.size() == 0) {
            Logger.w(Pair.create("ThreadDataProvider", "updateThread"), "THREAD|THREAD_DB_OPERATION", " Update Thread : value empty");
            return 0;
        }
        // When the participants change, the display names are rebuilt from the new ids, falling
        // back to the ids held by the item passed in, and written along with the other values.
        if (value.containsKey("recipient_ids") || value.containsKey("group_contact_ids")) {
            // Each id list comes from the values when present, otherwise from the item. For
            // example, values holding only recipient_ids R use R together with the item's current
            // group contact ids. The caller's ContentValues is changed by the put below.
            String contactNames = buildContactDisplayNames(context,
                    value.containsKey("group_contact_ids") ? value.getAsString("group_contact_ids") : threadItem.getGroupContactIds(),
                    value.containsKey("recipient_ids") ? value.getAsString("recipient_ids") : threadItem.getRecipientIds());
            value.put("thread_participants_name", contactNames);
        }
        // Read before the write, so a cache miss loads the current row and caches it; this is the
        // instance patched after a successful write. If the cache returns the very object passed
        // in as threadItem, that object receives the values too.
        ThreadItem cachedThread = getThreadById(threadItem.getId());
        long rowId;
        // Without an id the row cannot be matched, so nothing is written and 0 is returned.
        if (StringUtil.isBlank(threadItem.getId())) {
            Logger.w(Pair.create("LocalThreadDao", "updateThread"), "THREAD|THREAD_DB_OPERATION",
                    "Update Thread : threadItem null");
            rowId = 0;
        } else if (value.size() != 0) {
            Logger.d(Pair.create("LocalThreadDao", "updateThread"), "THREAD|THREAD_DB_OPERATION", "Update Thread");
            // Apply the new values on a copy, which is then written to the database
            ThreadItem threadToUpdate = threadItem.clone();
            if (threadToUpdate == null) {
                threadToUpdate = threadItem;
            } else {
                if (value.containsKey("system_thread_id")) {
                    threadToUpdate._setSystemThreadId(value.getAsString("system_thread_id"));
                }
                if (value.containsKey("thread_uuid")) {
                    threadToUpdate._setThreadUuid(value.getAsString("thread_uuid"));
                }
                if (value.containsKey("recipient_ids")) {
                    threadToUpdate._setRecipientIds(value.getAsString("recipient_ids"));
                }
                if (value.containsKey("group_name")) {
                    threadToUpdate._setGroupName(value.getAsString("group_name"));
                }
                if (value.containsKey("group_contact_ids")) {
                    threadToUpdate._setGroupContactIds(value.getAsString("group_contact_ids"));
                }
                if (value.containsKey("failed_type")) {
                    threadToUpdate._setFailedType(value.getAsInteger("failed_type"));
                }
                if (value.containsKey("group_id")) {
                    threadToUpdate._setGroupId(value.getAsString("group_id"));
                }
                if (value.containsKey("has_draft")) {
                    threadToUpdate._setHasDraft(value.getAsBoolean("has_draft"));
                }
                if (value.containsKey("unread_count")) {
                    threadToUpdate._setUnreadCount(value.getAsInteger("unread_count"));
                }
                if (value.containsKey("unread_mgm_count")) {
                    threadToUpdate._setUnreadMgmCount(value.getAsInteger("unread_mgm_count"));
                }
                if (value.containsKey("thread_type")) {
                    threadToUpdate._setThreadType(value.getAsInteger("thread_type"));
                }
                if (value.containsKey("is_business")) {
                    threadToUpdate._setIsBusiness(value.getAsInteger("is_business"));
                }
                if (value.containsKey("owner")) {
                    threadToUpdate._setOwner(value.getAsInteger("owner"));
                }
                // The composed_avatar key is written through _setSharedChannelID here and again in
                // the cache update below.
                if (value.containsKey("composed_avatar")) {
                    threadToUpdate._setSharedChannelID(value.getAsString("composed_avatar"));
                }
                if (value.containsKey("date")) {
                    threadToUpdate._setDate(value.getAsString("date"));
                }
                if (value.containsKey("mgm_date")) {
                    threadToUpdate._setMgmDate(value.getAsString("mgm_date"));
                }
                if (value.containsKey("last_message_id")) {
                    threadToUpdate._setLastMessageId(value.getAsInteger("last_message_id"));
                }
                if (value.containsKey("last_mgm_message_id")) {
                    threadToUpdate._setLastMessageMgmId(value.getAsInteger("last_mgm_message_id"));
                }
                if (value.containsKey("active_group")) {
                    // Flag keys hold 0/1 integers turned into booleans; any value other than 1
                    // counts as false.
                    threadToUpdate._setActiveGroup(1 == value.getAsInteger("active_group"));
                }
                if (value.containsKey("server_conversation_id")) {
                    threadToUpdate._setServerConversationId(value.getAsString("server_conversation_id"));
                }
                if (value.containsKey("has_more_messages")) {
                    threadToUpdate._setHasMoreMessages(value.getAsInteger("has_more_messages"));
                }
                if (value.containsKey("emergency_alert_level")) {
                    threadToUpdate._setEmergencyAlertLevel(value.getAsInteger("emergency_alert_level"));
                }
                if (value.containsKey("emergency_alert_state")) {
                    threadToUpdate._setEmergencyAlertState(value.getAsInteger("emergency_alert_state"));
                }
                if (value.containsKey("thread_participants_name")) {
                    threadToUpdate._setThreadParticipantName(value.getAsString("thread_participants_name"));
                }
                if (value.containsKey("available_only_recipient")) {
                    threadToUpdate._setOnlyAvailableRecipient(value.getAsInteger("available_only_recipient") == 1);
                }
                if (value.containsKey("call_out")) {
                    threadToUpdate._setThreadCallType(value.getAsInteger("call_out"));
                }
                if (value.containsKey("group_added_users")) {
                    threadToUpdate._setAddedUsers(value.getAsString("group_added_users"));
                }
                if (value.containsKey("alert_type")) {
                    threadToUpdate.setAlertType(value.getAsInteger("alert_type"));
                }
                if (value.containsKey("alerter_number")) {
                    threadToUpdate.setAlerterNumber(value.getAsString("alerter_number"));
                }
                if (value.containsKey("call_in_progress")) {
                    threadToUpdate._setIsCallInProgress(value.getAsInteger("call_in_progress") == 1);
                }
                if (value.containsKey("admin_initiator")) {
                    threadToUpdate._setAdminInitiator(value.getAsString("admin_initiator"));
                }
                if (value.containsKey("regular_admins")) {
                    threadToUpdate._setRegularAdmin(value.getAsString("regular_admins"));
                }
                if (value.containsKey("audio_conference_in_progress")) {
                    threadToUpdate._setAudioConferenceCallInProgress(value.getAsInteger("audio_conference_in_progress") == 1);
                }
                if (value.containsKey("is_closed")) {
                    threadToUpdate._setClosedGroup(value.getAsInteger("is_closed") == 1);
                }
                if (value.containsKey("hidden")) {
                    threadToUpdate._setHidden(value.getAsInteger("hidden") == 1);
                }
                if (value.containsKey("broadcast_group_call")) {
                    threadToUpdate._isBroadcastGroupCall(value.getAsInteger("broadcast_group_call") == 1);
                }
                if (value.containsKey("broadcast_call_initiator")) {
                    threadToUpdate._setBroadcastCallInitiator(value.getAsInteger("broadcast_call_initiator") == 1);
                }
                if (value.containsKey("large_conversation_group")) {
                    threadToUpdate._setIsLargeConversationGroup(value.getAsInteger("large_conversation_group") == 1);
                }
                if (value.containsKey("favorite")) {
                    threadToUpdate._setIsFavorite(value.getAsInteger("favorite") == 1);
                }
                if (value.containsKey("muted")) {
                    threadToUpdate._setIsMuted(value.getAsInteger("muted") == 1);
                }
            }
            // The whole copy becomes one entity, so the update writes every field of the copy, not
            // just the changed keys.
            ThreadEntity threadEntity = ConversationMapper.INSTANCE.toThreadEntity(threadToUpdate);
            if (threadEntity == null) {
                Logger.d(Pair.create("LocalThreadDao", "updateThread"), "THREAD|THREAD_DB_OPERATION",
                        "the thread is null");
                rowId = 0;
            } else {
                // The DAO's return value; only a positive result counts as success below.
                rowId = DatabaseProvider.Companion.getInstance(context).threadDao().update(threadEntity);
            }
        } else {
            Logger.w(Pair.create("LocalThreadDao", "updateThread"), "THREAD|THREAD_DB_OPERATION",
                    " Update Thread : value empty");
            rowId = 0;
        }
        // The cached instance is patched only after a positive result, so a failed write leaves
        // the cache as it was. The key list repeats the one applied to the copy; both lists must
        // be changed together when a column is added.
        if (rowId > 0 && cachedThread != null) {
            if (value.containsKey("system_thread_id")) {
                cachedThread._setSystemThreadId(value.getAsString("system_thread_id"));
            }
            if (value.containsKey("thread_uuid")) {
                cachedThread._setThreadUuid(value.getAsString("thread_uuid"));
            }
            if (value.containsKey("recipient_ids")) {
                cachedThread._setRecipientIds(value.getAsString("recipient_ids"));
            }
            if (value.containsKey("group_name")) {
                cachedThread._setGroupName(value.getAsString("group_name"));
            }
            if (value.containsKey("group_contact_ids")) {
                cachedThread._setGroupContactIds(value.getAsString("group_contact_ids"));
            }
            if (value.containsKey("failed_type")) {
                cachedThread._setFailedType(value.getAsInteger("failed_type"));
            }
            if (value.containsKey("group_id")) {
                cachedThread._setGroupId(value.getAsString("group_id"));
            }
            if (value.containsKey("has_draft")) {
                cachedThread._setHasDraft(value.getAsBoolean("has_draft"));
            }
            if (value.containsKey("unread_count")) {
                cachedThread._setUnreadCount(value.getAsInteger("unread_count"));
            }
            if (value.containsKey("unread_mgm_count")) {
                cachedThread._setUnreadMgmCount(value.getAsInteger("unread_mgm_count"));
            }
            if (value.containsKey("thread_type")) {
                cachedThread._setThreadType(value.getAsInteger("thread_type"));
            }
            if (value.containsKey("is_business")) {
                cachedThread._setIsBusiness(value.getAsInteger("is_business"));
            }
            if (value.containsKey("owner")) {
                cachedThread._setOwner(value.getAsInteger("owner"));
            }
            if (value.containsKey("composed_avatar")) {
                cachedThread._setSharedChannelID(value.getAsString("composed_avatar"));
            }
            if (value.containsKey("date")) {
                cachedThread._setDate(value.getAsString("date"));
            }
            if (value.containsKey("mgm_date")) {
                cachedThread._setMgmDate(value.getAsString("mgm_date"));
            }
            if (value.containsKey("last_message_id")) {
                cachedThread._setLastMessageId(value.getAsInteger("last_message_id"));
            }
            if (value.containsKey("last_mgm_message_id")) {
                cachedThread._setLastMessageMgmId(value.getAsInteger("last_mgm_message_id"));
            }
            if (value.containsKey("active_group")) {
                cachedThread._setActiveGroup(1 == value.getAsInteger("active_group"));
                String.valueOf(value.get("active_group"));
                // equals(0) compares with a boxed Integer zero, so the stored value must be an
                // Integer 0 for the clean-up to run. A thread made inactive while it has a draft
                // then loses its draft message through MessageDataProvider.
                if (value.get("active_group").equals(0) && cachedThread.hasDraft()) {
                    String thId = cachedThread.getId();
                    BaseMessage msg = MessageDataProvider.getInstance().getDraftMessageByThreadId(thId);
                    if (msg != null) {
                        long result = MessageDataProvider.getInstance().deleteMessage(context, msg);
                        Logger.d(Pair.create("ThreadDataProvider", "deleteDraftMessage"), "THREAD|THREAD_DB_OPERATION",
                                StringFormatter.concat("Draft message deleted, result = ", result));
                    }
                }
            }
            if (value.containsKey("server_conversation_id")) {
                cachedThread._setServerConversationId(value.getAsString("server_conversation_id"));
            }
            if (value.containsKey("has_more_messages")) {
                cachedThread._setHasMoreMessages(value.getAsInteger("has_more_messages"));
            }
            if (value.containsKey("emergency_alert_level")) {
                cachedThread._setEmergencyAlertLevel(value.getAsInteger("emergency_alert_level"));
            }
            if (value.containsKey("emergency_alert_state")) {
                cachedThread._setEmergencyAlertState(value.getAsInteger("emergency_alert_state"));
            }
            if (value.containsKey("thread_participants_name")) {
                cachedThread._setThreadParticipantName(value.getAsString("thread_participants_name"));
            }
            if (value.containsKey("available_only_recipient")) {
                cachedThread._setOnlyAvailableRecipient(value.getAsInteger("available_only_recipient") == 1);
            }
            if (value.containsKey("call_out")) {
                cachedThread._setThreadCallType(value.getAsInteger("call_out"));
            }
            if (value.containsKey("group_added_users")) {
                cachedThread._setAddedUsers(value.getAsString("group_added_users"));
            }
            if (value.containsKey("alert_type")) {
                cachedThread.setAlertType(value.getAsInteger("alert_type"));
            }
            if (value.containsKey("alerter_number")) {
                cachedThread.setAlerterNumber(value.getAsString("alerter_number"));
            }
            if (value.containsKey("call_in_progress")) {
                cachedThread._setIsCallInProgress(value.getAsInteger("call_in_progress") == 1);
            }
            if (value.containsKey("admin_initiator")) {
                cachedThread._setAdminInitiator(value.getAsString("admin_initiator"));
            }
            if (value.containsKey("regular_admins")) {
                cachedThread._setRegularAdmin(value.getAsString("regular_admins"));
            }
            if (value.containsKey("audio_conference_in_progress")) {
                cachedThread._setAudioConferenceCallInProgress(value.getAsInteger("audio_conference_in_progress") == 1);
            }
            if (value.containsKey("is_closed")) {
                // Unboxed into an int, so a present is_closed key must hold a non-null value.
                // Closing a thread that has a draft deletes the draft the same way deactivation
                // does above.
                int isClosed = value.getAsInteger("is_closed");
                cachedThread._setClosedGroup(isClosed == 1);
                if (isClosed == 1 && cachedThread.hasDraft()) {
                    String thId = cachedThread.getId();
                    BaseMessage msg = MessageDataProvider.getInstance().getDraftMessageByThreadId(thId);
                    if (msg != null) {
                        long result = MessageDataProvider.getInstance().deleteMessage(context, msg);
                        Logger.d(Pair.create("ThreadDataProvider", "deleteDraftMessage"), "THREAD|THREAD_DB_OPERATION",
                                StringFormatter.concat("Draft message deleted, result = ", result));
                    }
                }
            }
            if (value.containsKey("hidden")) {
                cachedThread._setHidden(value.getAsInteger("hidden") == 1);
            }
            if (value.containsKey("broadcast_group_call")) {
                cachedThread._isBroadcastGroupCall(value.getAsInteger("broadcast_group_call") == 1);
            }
            if (value.containsKey("broadcast_call_initiator")) {
                cachedThread._setBroadcastCallInitiator(value.getAsInteger("broadcast_call_initiator") == 1);
            }
            if (value.containsKey("large_conversation_group")) {
                cachedThread._setIsLargeConversationGroup(value.getAsInteger("large_conversation_group") == 1);
            }
            if (value.containsKey("favorite")) {
                cachedThread._setIsFavorite(value.getAsInteger("favorite") == 1);
            }
            if (value.containsKey("muted")) {
                cachedThread._setIsMuted(value.getAsInteger("muted") == 1);
            }
            // Re-caching refreshes the group id and UUID indexes, which group_id or thread_uuid in
            // the values may have changed.
            cacheThread(cachedThread);
        }
        // Returns the DAO result, or 0 for each early exit.
        return rowId;
    }

    /**
     * Get group contacts associated with the given thread id.
     *
     * @param context  an application context
     * @param threadId the thread id
     * @return A set of group contacts associated with the given thread id.
     */
    public ArrayList getGroupContact(Context context, String threadId) {
        // A blank id returns null, and so does a thread with no group contact ids or with none
        // that resolve, since the list is created only on the first match.
        if (StringUtil.isBlank(threadId)) {
            return null;
        }
        ArrayList groupContacts = null;
        ThreadItem threadItem = getThreadById(threadId);
        if (threadItem != null) {
            String groupContactIds = threadItem.getGroupContactIds();
            if (!StringUtil.isBlank(groupContactIds)) {
                // Only the whole string is trimmed; ids are split on bare commas, so "1, 2" yields
                // "1" and " 2".
                groupContactIds = groupContactIds.trim();
                String[] groupContactIdByArray = groupContactIds.split(",");
                int length = groupContactIdByArray.length;
                for (int i = 0; i < length; i++) {
                    String contactId = groupContactIdByArray[i];
                    // Ids without a group contact are skipped; the result keeps the order of the
                    // stored id list.
                    ContactItem groupContact = ContactDataProvider.getInstance().getGroupContactByGroupId(context, contactId);
                    if (groupContact != null) {
                        if (groupContacts == null) {
                            groupContacts = new ArrayList<>();
                        }
                        groupContacts.add(groupContact);
                    }
                }
            }
        }
        return groupContacts;
    }

    /**
     * Get group contacts associated with the given thread id.
     *
     * @param context  an application context
     * @param threadId the thread id
     * @return A set of group contacts associated with the given thread id.
     */
    public ArrayList<ContactItem> getGroupContactItems(Context context, String threadId) {
        if (StringUtil.isBlank(threadId)) {
            return null;
        }
        // Unlike getGroupContact, this returns an empty list when nothing resolves; only a blank
        // id gives null.
        ArrayList<ContactItem> groupContacts = new ArrayList<>();
        ThreadItem threadItem = getThreadById(threadId);
        if (threadItem != null) {
            String groupContactIds = threadItem.getGroupContactIds();
            if (!StringUtil.isBlank(groupContactIds)) {
                groupContactIds = groupContactIds.trim();
                String[] groupContactIdByArray = groupContactIds.split(",");
                int length = groupContactIdByArray.length;
                for (int i = 0; i < length; i++) {
                    String contactId = groupContactIdByArray[i];
                    ContactItem groupContact = ContactDataProvider.getInstance().getGroupContactByGroupId(context, contactId);
                    if (groupContact != null) {
                        groupContacts.add(groupContact);
                    }
                }
            }
        }
        return groupContacts;
    }

    /**
     * Get recipient phones associated with the given thread id.
     *
     * @param threadId the thread id
     * @return A set of recipient phones associated with the given thread id.
     */
    public ArrayList<PhoneItem> getRecipientPhones(String threadId) {
        // Returns null for a blank id, an unknown thread, blank recipient ids, or when no number
        // has a stored phone.
        if (StringUtil.isBlank(threadId)) {
            return null;
        }
        ArrayList<PhoneItem> recipients = null;
        ThreadItem threadItem = getThreadById(threadId);
        if (threadItem != null) {
            String phoneIds = threadItem.getRecipientIds();
            if (!StringUtil.isBlank(phoneIds)) {
                phoneIds = phoneIds.trim();
                String[] phone_array;
                // RecipientUtil decides the format: a string it reports as numeric is a space
                // separated list of numbers, anything else stays a single recipient. For "111 222"
                // reported numeric, the lookups are for "111" and "222".
                boolean isNumic = RecipientUtil.isNumericRecipientNumber(phoneIds);
                if (isNumic) {
                    phone_array = phoneIds.split(" ");
                } else {
                    phone_array = new String[1];
                    phone_array[0] = phoneIds;
                }
                int length = phone_array.length;
                for (int i = 0; i < length; i++) {
                    String number = phone_array[i];
                    // Numbers without a stored PhoneItem are dropped without logging; order
                    // follows the stored list.
                    PhoneItem phone = PhoneDataProvider.getInstance().getPhoneByNumber(number);
                    if (phone != null) {
                        if (recipients == null) {
                            recipients = new ArrayList<>();
                        }
                        recipients.add(phone);
                    }
                }
            }
        }
        return recipients;
    }

    /**
     * Get recipient phones associated with the given thread id.
     *
     * @param threadId the thread id
     * @return A set of recipient phones associated with the given thread id.
     */
    public ArrayList getRecipientPhoneItems(String threadId) {
        if (StringUtil.isBlank(threadId)) {
            return null;
        }
        // Never null after the blank check; empty when the thread is unknown or no number
        // resolves.
        ArrayList recipients = new ArrayList<>();
        ThreadItem threadItem = getThreadById(threadId);
        if (threadItem != null) {
            String phoneIds = threadItem.getRecipientIds();
            if (!StringUtil.isBlank(phoneIds)) {
                phoneIds = phoneIds.trim();
                String[] phone_array;
                // Same split rule as getRecipientPhones: space separated only when RecipientUtil
                // reports the string numeric.
                boolean isNumeric = RecipientUtil.isNumericRecipientNumber(phoneIds);
                if (isNumeric) {
                    phone_array = phoneIds.split(" ");
                } else {
                    phone_array = new String[1];
                    phone_array[0] = phoneIds;
                }
                int length = phone_array.length;
                for (int i = 0; i < length; i++) {
                    String number = phone_array[i];
                    PhoneItem phone = PhoneDataProvider.getInstance().getPhoneByNumber(number);
                    if (phone != null) {
                        recipients.add(phone);
                    }
                }
            }
        }
        return recipients;
    }

    /**
     * Get a thread by group id.
     * Returns {@code null} if it doesn't exist.
     *
     * @param groupId a group id
     * @return An instance of a thread associated to the give group id, or {@code null} if it doesn't exists
     */
    public ThreadItem getThreadByGroupId(String groupId) {
        if (StringUtil.isBlank(groupId)) {
            Logger.d(Pair.create("ThreadDataProvider", "getThreadByGroupId"), "THREAD|THREAD_DB_OPERATION",
                    "getThreadByGroupId => groupId is empty or null");
            return null;
        }
        ThreadItem threadItem = null;
        // The group index gives the thread id; if that thread has left threadCache the warning is
        // logged and the database is queried instead.
        if (threadIdsByGroupId.containsKey(groupId)) {
            String mapThreadId = (String) threadIdsByGroupId.get(groupId);
            threadItem = (ThreadItem) threadCache.get(mapThreadId);
            if (threadItem == null) {
                Logger.w(Pair.create("ThreadDataProvider", "getThreadByGroupId"), "THREAD|THREAD_DB_OPERATION",
                        "Cache miss for the given group");
            }
        }
        if (threadItem == null) {
            if (StringUtil.isBlank(groupId)) {
                Logger.w(Pair.create("LocalThreadDao", "queryThreadByGroupId"), "THREAD|THREAD_DB_OPERATION",
                        "Get Thread By GroupId :\u3000groupId is null");
            } else {
                SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
                String[] selectionArgs = {groupId};
                QueryBuilder builder = new QueryBuilder("threads as thread");
                builder.columns = LocalDao.threadColumns;
                // No ordering or limit is set, so if several rows share the group id the first one
                // the database returns is used.
                builder.selection = "thread.group_id=?";
                builder.selectionArgs = selectionArgs;
                Cursor cursor = database.query(builder.create());
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        threadItem = new ThreadItem(cursor);
                    }
                    cursor.close();
                }
            }
            // Caching the loaded thread re-creates its group index entry; a null result is
            // ignored.
            cacheThread(threadItem);
        }
        return threadItem;
    }

    /**
     * Get a thread by UUID.
     * Returns {@code null} if it doesn't exist.
     *
     * @param threadUUID a thread's UUID
     * @return An instance of a thread associated to the give UUID, or {@code null} if it doesn't exists
     */
    public ThreadItem getThreadByUuid(String threadUUID) {
        if (StringUtil.isBlank(threadUUID)) {
            Logger.d(Pair.create("ThreadDataProvider", "getThreadByUUID"), "THREAD|THREAD_DB_OPERATION",
                    "getThreadByUUID => threadUUID is empty or null");
            return null;
        }
        ThreadItem threadItem;
        // An unmapped UUID gives a null id, which getThreadById logs and answers with null, so the
        // flow reaches the UUID query below. A mapped UUID whose thread left the cache is reloaded
        // by id instead.
        String threadId = (String) threadIdsByUuid.get(threadUUID);
        threadItem = getThreadById(threadId);
        if (threadItem == null) {
            if (StringUtil.isBlank(threadUUID)) {
                Logger.w(Pair.create("LocalThreadDao", "queryThreadByUUID"), "THREAD|THREAD_DB_OPERATION",
                        "Get Thread By UUID : threadUUID is null ");
            } else {
                SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
                String[] selectionArgs = {threadUUID};
                QueryBuilder builder = new QueryBuilder("threads as thread");
                builder.columns = LocalDao.threadColumns;
                builder.selection = "thread.thread_uuid=?";
                builder.selectionArgs = selectionArgs;
                Cursor cursor = database.query(builder.create());
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        threadItem = new ThreadItem(cursor);
                    }
                    cursor.close();
                }
            }
            cacheThread(threadItem);
        }
        return threadItem;
    }

    /**
     * Adds a thread. Updates thread if it already exists,
     *
     * @param context    an application context
     * @param threadItem the thread to add or update
     * @return added or updated thread
     */
    public ThreadItem addOrUpdateThread(Context context, ThreadItem threadItem) {
        // Returns null for null input and also for a failed write, unlike insertThread, which
        // returns the id.
        if (threadItem == null) {
            Logger.d(Pair.create("ThreadDataProvider", "addOrUpdateThread"), "THREAD|THREAD_DB_OPERATION",
                    "threadItem is null");
            return null;
        }
        Logger.d(Pair.create("ThreadDataProvider", "addOrUpdateThread"), "THREAD|THREAD_DB_OPERATION", "Add or update thread");
        String contactNames = buildContactDisplayNames(context, threadItem.getGroupContactIds(),
                threadItem.getRecipientIds());
        threadItem._setThreadParticipantName(contactNames);
        // No lookup of an existing row is made here: the item goes to the same DAO insert
        // insertThread uses, after its participant names are rebuilt.
        ThreadEntity threadEntity = ConversationMapper.INSTANCE.toThreadEntity(threadItem);
        long id = -1;
        if (threadEntity != null) {
            id = DatabaseProvider.Companion.getInstance(context).threadDao().insert(threadEntity);
        }
        if (id > 0) {
            Logger.d(Pair.create("ThreadDataProvider", "addOrUpdateThread"), "THREAD|THREAD_DB_OPERATION",
                    StringFormatter.concat("Thread added successfully with id=", id));
            threadItem._setId(String.valueOf(id));
            cacheThread(threadItem);
        } else {
            // On failure only the local reference is cleared so the caller gets null; the item
            // object itself already carries the rebuilt participant names.
            threadItem = null;
            Logger.w(Pair.create("ThreadDataProvider", "addOrUpdateThread"), "THREAD|THREAD_DB_OPERATION", "Thread add or update failed");
        }
        return threadItem;
    }

    /**
     * Get a thread by different recipients and callType and high priority.
     * Returns {@code null} if it doesn't exist.
     *
     * @param groups            a list of groups
     * @param recipients        a list of recipient numbers
     * @param callType          The type of a call.
     * @param highPriority      The conversation's priority.
     * @param showOnlyAvailable whether to include non available recipients or not.
     * @param linkedGroupID     a conference group id
     * @param excludingHiddenConversations  include or exclude hidden conversations
     * @return An instance of a thread matching the given recipient number(s)
     * and call type or {@code null} if it doesn't exists.
     */
    public ThreadItem getThreadByRecipients(List groups, List recipients, int callType, boolean highPriority,
                                            boolean showOnlyAvailable, int linkedGroupID, boolean excludingHiddenConversations) {
        // Both lists null or empty leave nothing to match; one non-empty list is enough to query.
        if ((recipients == null || recipients.isEmpty()) && (groups == null || groups.isEmpty())) {
            Logger.d(Pair.create("ThreadDataProvider", "getThreadByRecipients"), "THREAD|THREAD_DB_OPERATION",
                    "getThreadByRecipients  => could not find thread without groups and/or phones");
            return null;
        }
        // Groups become an id string and recipients a space joined list of international numbers;
        // matching, call type, priority, availability, linked group and hidden filtering are all
        // done by LocalDao.
        String groupsId = CommonUtil.getGroupIdsString(groups);
        String phonesId = RecipientUtil.joinInternationalNumbers(" ", recipients);
        ThreadItem threadItem = LocalDao.queryThreadByContactGroupIdsAndRecipientNumbers(groupsId, phonesId, callType, highPriority,
                showOnlyAvailable, linkedGroupID, excludingHiddenConversations);
        // Only a found thread is cached; this lookup itself never reads the cache.
        if (threadItem != null) {
            cacheThread(threadItem);
        }
        return threadItem;
    }

    /**
     * Get a thread by only different recipients
     * Useful to differentiate conversation from group conversations.
     * Returns {@code null} if it doesn't exist.
     *
     * @param recipients a list of recipient numbers
     * @return An instance of a thread matching the given recipient number(s)..
     * or {@code null} if it doesn't exists.
     */
    public ThreadItem getThreadByOnlyRecipientNumbers(String recipients) {
        if (StringUtil.isBlank(recipients)) {
            Logger.d(Pair.create("ThreadDataProvider", "getThreadByOnlyRecipientNumbers"), "THREAD|THREAD_DB_OPERATION",
                    "getThreadByRecipients => recipients is empty or null");
            return null;
        }
        ThreadItem threadItem = null;
        if (StringUtil.isBlank(recipients)) {
            Logger.w(Pair.create("LocalThreadDao", "queryThreadByOnlyRecipientNumbers"), "THREAD|THREAD_DB_OPERATION",
                    "Get Thread By Recipients : recipients is null ");
        } else {
            SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
            // Matches one-to-one threads only: call_out 0, recipient_ids exactly equal, no group
            // id, and no group contact ids, where an empty string counts as none.
            String selection = StringFormatter.concat("thread.call_out  = 0 AND thread.recipient_ids=?",
                    " AND  thread.group_id is null ",
                    " AND  (  thread.group_contact_ids is null  OR   thread.group_contact_ids = ''  ) ");
            String[] selectionArgs = {recipients};
            QueryBuilder builder = new QueryBuilder("threads as thread");
            builder.columns = LocalDao.threadColumns;
            builder.selection = selection;
            builder.selectionArgs = selectionArgs;
            // Sorted by date, newest first, through CursorQueries; only the first row is read, so
            // the newest match is returned.
            Cursor cursor = CursorQueries.queryCursor(builder, "thread.date desc", database);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    threadItem = new ThreadItem(cursor);
                }
                cursor.close();
            }
        }
        // A null result is ignored by cacheThread.
        cacheThread(threadItem);
        return threadItem;
    }

    /**
     * Get the cursor of the non hidden threads with the given call type, newest first.
     *
     * @param callType The type of a call.
     * @return A cursor of the threads matching the given type.
     */
    public CachedItemsCursor getThreadsCursorByCallType(int callType) {
        SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
        String callTypeSelection;
        // callType 0 or 1 filters on call_out and any other value lists both kinds; hidden threads
        // are excluded in every case. For callType 0 the selection is "thread.call_out = 0 and
        // thread.hidden = 0".
        if (callType != 0) {
            if (callType != 1) {
                callTypeSelection = null;
            } else {
                callTypeSelection = "thread.call_out = 1";
            }
        } else {
            callTypeSelection = "thread.call_out = 0";
        }
        String selection = callTypeSelection != null ? callTypeSelection.concat(" and thread.hidden = 0") : " thread.hidden = 0";
        QueryBuilder builder = new QueryBuilder("threads as thread");
        builder.columns = LocalDao.threadColumns;
        builder.selection = selection;
        builder.selectionArgs = null;
        builder.orderBy = "thread.date desc";
        Cursor cursor = database.query(builder.create());
        // Nothing here closes the cursor; the caller owns it, as deleteThreadsBulkMode shows by
        // closing the wrapper's cursor field.
        return new CachedItemsCursor(cursor, threadCache, "thread_id");
    }

    /**
     * Get a page of the cursor of the non hidden threads with the given call type, newest first.
     *
     * @param callType   The type of a call.
     * @param currentNum The number of threads to skip.
     * @param itemCount  The maximum number of threads to return.
     * @return A cursor of the threads matching the given type.
     */
    public CachedItemsCursor getThreadsCursorByCallTypeAndPage(int callType, int currentNum, int itemCount) {
        SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
        String callTypeSelection;
        if (callType != 0) {
            if (callType != 1) {
                callTypeSelection = null;
            } else {
                callTypeSelection = "thread.call_out = 1";
            }
        } else {
            callTypeSelection = "thread.call_out = 0";
        }
        String selection = callTypeSelection != null ? callTypeSelection.concat(" and thread.hidden = 0") : " thread.hidden = 0";
        // SQL limit in the "offset, count" form
        String limit = currentNum + ", " + itemCount;
        QueryBuilder builder = new QueryBuilder("threads as thread");
        builder.columns = LocalDao.threadColumns;
        builder.selection = selection;
        builder.selectionArgs = null;
        builder.orderBy = "thread.date desc";
        // For currentNum 20 and itemCount 10 the limit is "20, 10": rows 21 to 30 of the
        // newest-first list of non hidden threads.
        builder.limit(limit);
        Cursor cursor = database.query(builder.create());
        return new CachedItemsCursor(cursor, threadCache, "thread_id");
    }

    /**
     * Detect if a thread contains a recipient in its recipient numbers.
     *
     * @param threadId        a thread id
     * @param recipientNumber a recipient phone number
     * @return {@code true} if the thread contains the recipient number, {@code false} otherwise
     */
    public boolean containsRecipient(String threadId, String recipientNumber) {
        // A blank id, an unknown thread or blank recipient ids all give false.
        if (StringUtil.isBlank(threadId)) {
            return false;
        }
        ThreadItem threadItem = getThreadById(threadId);
        if (threadItem != null) {
            String recipients = threadItem.getRecipientIds();
            if (!StringUtil.isBlank(recipients)) {
                recipients = recipients.trim();
                String[] recipient_array;
                boolean isNumeric = RecipientUtil.isNumericRecipientNumber(recipients);
                if (isNumeric) {
                    recipient_array = recipients.split(" ");
                } else {
                    recipient_array = new String[1];
                    recipient_array[0] = recipients;
                }
                int length = recipient_array.length;
                for (int i = 0; i < length; i++) {
                    String number = recipient_array[i];

                    // Exact string comparison with no number normalisation; a null recipientNumber
                    // never matches.
                    if (number.equals(recipientNumber)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Get a set of threads related to a user in a group conversation
     * when it contains the contact Id of the user in its group contacts ids string.
     *
     * @param groupContactIds the contact id of a group user
     * @return A set of Thread related to a user in a group conversation
     */
    public ArrayList getRelatedThreadsByGroupContactId(String groupContactIds) {
        // A blank id returns null without querying.
        if (StringUtil.isBlank(groupContactIds)) {
            Logger.d(Pair.create("ThreadDataProvider", "getRelatedThreadsByGroupContactId"), "THREAD|THREAD_DB_OPERATION",
                    " groupContactId for group should not be empty");
            return null;
        }
        List threadsByGroupId = null;
        if (!StringUtil.isBlank(groupContactIds)) {
            SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
            // The four patterns find the id at the start, in the middle, at the end, or as the
            // whole list. For id 12 they are "12,%", "%,12,%", "%,12" and "12".
            String[] selectionArgs = {StringFormatter.concat(groupContactIds, ",%"),
                    StringFormatter.concat("%,", groupContactIds, ",%"), Intrinsics.stringPlus("%,", groupContactIds), groupContactIds};
            QueryBuilder builder = new QueryBuilder("threads as thread");
            builder.columns = LocalDao.threadColumns;
            builder.selection = "thread.group_contact_ids like ? or thread.group_contact_ids like ? or thread.group_contact_ids like ? or thread.group_contact_ids = ?";
            builder.selectionArgs = selectionArgs;
            Cursor cursor = database.query(builder.create());
            if (cursor != null) {
                Logger.d(Pair.create("LocalThreadDao", "queryRelatedThreadsByGroupContactIdForGroupContacts"),
                        "THREAD|THREAD_DB_OPERATION", "cursor thread id is not null :" + cursor.getCount());
                // Rows are built straight from the cursor and are not added to the cache.
                while (cursor.moveToNext()) {
                    if (threadsByGroupId == null) {
                        threadsByGroupId = new ArrayList<>();
                    }
                    threadsByGroupId.add(new ThreadItem(cursor));
                }
                cursor.close();
            } else {
                Logger.d(Pair.create("LocalThreadDao", "queryRelatedThreadsByGroupContactIdForGroupContacts"),
                        "THREAD|THREAD_DB_OPERATION", "cursor thread id is null");
            }
        }
        ArrayList relatedThreads = null;
        if (threadsByGroupId != null) {
            int length = threadsByGroupId.size();
            for (int i = 0; i < length; i++) {
                Object obj = threadsByGroupId.get(i);
                ThreadItem item = (ThreadItem) obj;
                // LIKE can still accept rows that do not hold the id as one element, for example
                // when the id contains the wildcards % or _; splitting the stored list and
                // checking exact membership keeps only threads that list it.
                ArrayList groupIds = StringUtil.splitToList(item.getGroupContactIds(), ",");
                boolean found = groupIds != null && groupIds.contains(groupContactIds);
                if (found) {
                    if (relatedThreads == null) {
                        relatedThreads = new ArrayList<>();
                    }
                    relatedThreads.add(item);
                }
            }
        }
        // null, not an empty list, when no thread matches.
        return relatedThreads;
    }

    /**
     * If any, returns the first server conversation id used in the list of threads.
     *
     * @return the smallest server conversation id or {@code -1} if no conversation exists.
     */
    public int getFirstServerConversationId() {
        SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
        String[] columns = {"thread.server_conversation_id"};
        QueryBuilder builder = new QueryBuilder("threads as thread");
        builder.columns = columns;
        // The first term is the bare column, which SQLite tests as a number, so values that read
        // as zero are dropped along with null and a single space.
        builder.selection = "thread.server_conversation_id AND  thread.server_conversation_id not null  AND  thread.server_conversation_id <> ' '";
        builder.selectionArgs = null;
        // The cast sorts numerically: for "10" and "9" the result is 9, where text order would
        // give "10".
        builder.orderBy = "cast( thread.server_conversation_id as int) asc";
        builder.limit("1");
        Cursor cursor = database.query(builder.create());
        int firstId = -1;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                // Reads the only selected column; -1 stays when no row qualifies.
                firstId = cursor.getInt(0);
            }
            cursor.close();
        }
        return firstId;
    }

    /**
     * Remove a thread from the cache.
     *
     * @param threadItem a thread instance
     */
    public void removeFromCache(ThreadItem threadItem) {
        // A thread without id is ignored entirely, even if its UUID or group id is indexed.
        if (threadItem == null || threadItem.getId() == null) {
            return;
        }
        threadCache.remove(threadItem.getId());
        // Index entries are removed by the thread's current UUID and group id; an entry kept under
        // an older key stays.
        if (threadIdsByUuid != null && !StringUtil.isBlank(threadItem.getThreadUuid())) {
            threadIdsByUuid.remove(threadItem.getThreadUuid());
        }
        if (!StringUtil.isBlank(threadItem.getGroupId())) {
            threadIdsByGroupId.remove(threadItem.getGroupId());
        }
    }

    /**
     * Remove a thread from the cache.
     *
     * @param threadId a thread id
     */
    public void removeThreadById(String threadId) {
        // Only the id is known here, so both index maps are scanned by value. ConcurrentHashMap
        // rejects null in containsValue, so threadId must not be null.
        threadCache.remove(threadId);
        if (threadIdsByGroupId.containsValue(threadId)) {
            Iterator iterator = threadIdsByGroupId.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                if (threadId.equals(threadIdsByGroupId.get(key))) {
                    iterator.remove();
                    // Only the first key pointing at this id is removed from each map; further
                    // keys for the same id stay.
                    break;
                }
            }
        }
        if (threadIdsByUuid.containsValue(threadId)) {
            Iterator iterator = threadIdsByUuid.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                if (threadId.equals(threadIdsByUuid.get(key))) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Clears the thread data cache
     */
    public void clearCache() {
        // Empties the thread cache and both index maps, so every following lookup queries the
        // database.
        threadCache.reset();
        threadIdsByGroupId.clear();
        threadIdsByUuid.clear();
    }

    /**
     * Put the thread into the cache.
     *
     * @param threadItem a thread instance
     */
    public void cacheThread(ThreadItem threadItem) {
        if (threadItem == null) {
            return;
        }
        // A later put for the same group id or UUID overwrites the older mapping, so each key
        // points at the thread cached most recently. Index entries for a group id or UUID the
        // thread no longer has are not removed here.
        threadCache.put(threadItem.getId(), threadItem);
        if (!StringUtil.isBlank(threadItem.getGroupId())) {
            threadIdsByGroupId.put(threadItem.getGroupId(), threadItem.getId());
        }
        if (!StringUtil.isBlank(threadItem.getThreadUuid())) {
            threadIdsByUuid.put(threadItem.getThreadUuid(), threadItem.getId());
        }
    }

    /**
     * Deletes only the thread rows of the given conversations (their messages are left to
     * deleteThreadsBulkMode) and returns the threads whose row was actually deleted, removed from
     * the thread caches; a thread without id, or whose row is already gone, is left out. The
     * ThreadItem form of app.conversation.deleteOnlyThreadsBulkMode, which
     * MessagingRepository2.deleteConversations runs the same way.
     */
    public List<ThreadItem> deleteOnlyThreadsBulkMode(Context context, ArrayList<ThreadItem> threads) {
        List<ThreadItem> deletedThreads = new ArrayList<>();
        if (threads == null) {
            return deletedThreads;
        }
        for (ThreadItem thread : threads) {
            String threadId = thread.getId();
            // A thread's cache entries are dropped only after its row delete reports at least one
            // row, so a failed delete leaves the caches as they were. Elements of the list must be
            // non-null.
            if (!StringUtil.isBlank(threadId)
                    && DatabaseProvider.getInstance(context).threadDao().deleteThread(threadId) > 0) {
                removeThreadById(threadId);
                deletedThreads.add(thread);
            }
        }
        return deletedThreads;
    }

    /**
     * Deletes every message of the given threads (whose rows deleteOnlyThreadsBulkMode removed),
     * each through MessageDataProvider.deleteMessage, which also removes what hangs off it
     * (attachment, pending request, deliveries, VoIP sessions): the second step of
     * MessagingRepository2.deleteConversations.
     */
    public void deleteThreadsBulkMode(Context context, List<ThreadItem> threads) {
        if (threads == null) {
            return;
        }
        MessageDataProvider messageDataProvider = MessageDataProvider.getInstance();
        for (ThreadItem thread : threads) {
            String threadId = thread.getId();
            // Threads without id are skipped; deleteOnlyThreadsBulkMode never returns such threads
            // anyway.
            if (StringUtil.isBlank(threadId)) {
                continue;
            }
            // Reads every message row of the thread with LocalDao.messageColumns; the wrapper
            // receives MessageDataProvider's message cache and the _id column.
            QueryBuilder builder = new QueryBuilder("messages");
            builder.columns = LocalDao.messageColumns;
            builder.selection = "ref_thread_id = ?";
            builder.selectionArgs = new String[]{threadId};
            CachedItemsCursor messages = new CachedItemsCursor(DatabaseProvider.getDatabase().query(builder.build()),
                    messageDataProvider.messageCache, "_id");
            List<BaseMessage> messageList = app.messaging3.MessagingManager.toMessageList(messages);
            // The list is built and the cursor closed before any deletion, so no cursor over the
            // messages being removed stays open.
            messages.cursor.close();
            if (messageList != null) {
                for (BaseMessage message : messageList) {
                    if (message != null) {
                        // Messages are deleted one at a time; the result of each delete is not
                        // checked.
                        messageDataProvider.deleteMessage(context, message);
                    }
                }
            }
        }
    }

    /**
     * The participant names stored in thread_participants_name, built as
     * app.upgrade.UpgradeHelper.upgradeThreadParticipantsNames builds that column: the names of
     * the group contacts (comma separated system contact ids; an id without a contact is
     * skipped), then for each recipient number (space separated when numeric, as
     * RecipientUtil reads recipient ids) the name of its phone's contact, or the international
     * number when there is no contact or its name is empty; each name is followed by "\r\n".
     * A recipient number without a stored phone is skipped.
     */
    static String buildContactDisplayNames(Context context, String groupContactIds, String recipientIds) {
        StringBuilder sb = new StringBuilder();
        ContactDataProvider contactProvider = ContactDataProvider.getInstance();
        // TextUtils.isEmpty is true for null or an empty string, so either skips the group part.
        if (!android.text.TextUtils.isEmpty(groupContactIds)) {
            // Ids are not trimmed one by one, and a group contact's name is appended without the
            // empty-name check the recipient part applies.
            for (String contactId : groupContactIds.trim().split(",")) {
                ContactItem contact = contactProvider.getContactBySystemContactId(context, contactId);
                if (contact != null) {
                    sb.append(contact.getContactName());
                    sb.append("\r\n");
                }
            }
        }
        if (!android.text.TextUtils.isEmpty(recipientIds)) {
            String trim = recipientIds.trim();
            // Example: group ids "7,8" where only 7 has a contact named T, and numeric recipients
            // "+1 +2" where +1 belongs to contact A and +2 has a phone but no contact, give T, A
            // and the international number of +2, each followed by "\r\n".
            String[] recipientIdArray = RecipientUtil.isNumericRecipientNumber(trim) ? trim.split(" ") : new String[]{trim};
            for (String recipientId : recipientIdArray) {
                // A number with no stored phone adds nothing, not even a line break.
                PhoneItem phone = PhoneDataProvider.getInstance().getPhoneByNumber(recipientId);
                if (phone == null) {
                    continue;
                }
                ContactItem contact = contactProvider.getContactBySystemContactId(context, phone.getSystemContactId());
                // A contact with an empty name falls back to the international number, just as a
                // missing contact does.
                if (contact != null && !android.text.TextUtils.isEmpty(contact.getContactName())) {
                    sb.append(contact.getContactName());
                } else {
                    sb.append(phone.getInternationalNumber());
                }
                sb.append("\r\n");
            }
        }
        // Never null; an empty string when no id resolves to a name.
        return sb.toString();
    }
}

/*
 * Runs a Room query and turns its rows into result objects, with the kind picking one of two
 * shapes. Kind 0 runs inside a transaction and reads one cursor in two passes. The first pass
 * gathers keys for five relations (attachment, sender phone, call sessions by row id, impacted
 * phone, impacted group) into maps, and those maps go to the database object's fetch methods. The
 * second pass builds a MessageEntity per row and pairs it with the related objects read back from
 * the same maps into a MessageApiHolder. Any other kind reads only the first row's local_date and
 * group_id. The cursor is closed on every path, and kind 0 ends its transaction after that close.
 */
package app.message.db;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import android.database.Cursor;

import app.data.entity.AttachmentEntity;
import app.data.entity.ContactEntity;
import app.data.entity.LocalDateAndGroupIdOfThreadPending;
import app.data.entity.MessageApiHolder;
import app.data.entity.MessageEntity;
import app.data.entity.PhoneWithContact;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

public final class MessageCursorCallable implements Callable {
    /**
     * 0 selects the message list with its relations; every other value selects the single-row date
     * and group lookup.
     */
    public final int kind;
    public final AccountAvailabilityCallback database;
    /**
     * The prepared query run against the database; its result columns decide which column indices
     * below are found.
     */
    public final RoomSQLiteQuery query;

    public MessageCursorCallable(final AccountAvailabilityCallback database, final RoomSQLiteQuery query, final int kind) {
        this.kind = kind;
        this.database = database;
        this.query = query;
    }

    @Override
    public final Object call() {
        int index = this.kind;
        AccountAvailabilityCallback database = this.database;
        switch (index) {
            case 0: {
                RoomDatabase roomDatabase = (RoomDatabase) database.roomDatabase;
                // The transaction keeps the main query and the five relation fetches within one
                // transaction. It is marked successful only after the whole list is built, and
                // endTransaction in the outer finally runs after the cursor is closed in the inner
                // one.
                roomDatabase.beginTransaction();

                try {
                    // The inner finally closes this cursor even when mapping a row throws, before
                    // the outer finally ends the transaction.
                    Cursor cursor = DBUtil.query(roomDatabase, this.query, true);

                    try {
                        // getColumnIndex gives -1 for a column absent from the result; the second
                        // pass checks each index against -1 and then leaves that field at null or
                        // 0.
                        int systemMessageId = CursorUtil.getColumnIndex(cursor, "system_message_id");
                        int refThreadId = CursorUtil.getColumnIndex(cursor, "ref_thread_id");
                        int refAttachmentId = CursorUtil.getColumnIndex(cursor, "ref_attachment_id");
                        int subject = CursorUtil.getColumnIndex(cursor, "sub");
                        int body = CursorUtil.getColumnIndex(cursor, "body");
                        int boxType = CursorUtil.getColumnIndex(cursor, "box_type");
                        int localDate = CursorUtil.getColumnIndex(cursor, "local_date");
                        int serverDate = CursorUtil.getColumnIndex(cursor, "server_date");
                        int fallbackUuid = CursorUtil.getColumnIndex(cursor, "fallback_uuid");
                        int messageType = CursorUtil.getColumnIndex(cursor, "message_type");
                        int read = CursorUtil.getColumnIndex(cursor, "read");
                        int forward = CursorUtil.getColumnIndex(cursor, "forward");
                        int uuid = CursorUtil.getColumnIndex(cursor, "uuid");
                        int hidden = CursorUtil.getColumnIndex(cursor, "hidden");
                        int voipBoxType = CursorUtil.getColumnIndex(cursor, "voip_box_type");
                        int groupAddedUsers = CursorUtil.getColumnIndex(cursor, "group_added_users");
                        int callCount = CursorUtil.getColumnIndex(cursor, "call_count");
                        int serverMessageId = CursorUtil.getColumnIndex(cursor, "server_message_id");
                        int emergencyAlertLevel = CursorUtil.getColumnIndex(cursor, "emergency_alert_level");
                        int wasEmergencyAlertAcknowledged = CursorUtil.getColumnIndex(cursor, "was_emergency_alert_acknowledged");
                        int hideReason = CursorUtil.getColumnIndex(cursor, "hide_reason");
                        int bearer = CursorUtil.getColumnIndex(cursor, "bearer");
                        int messageSubtype = CursorUtil.getColumnIndex(cursor, "message_subtype");
                        int localizedContent = CursorUtil.getColumnIndex(cursor, "localized_content");
                        int requiresAck = CursorUtil.getColumnIndex(cursor, "requires_ack");
                        int deviceTiltAngle = CursorUtil.getColumnIndex(cursor, "device_tilt_angle");
                        int messageExtra = CursorUtil.getColumnIndex(cursor, "message_extra");
                        int requestReadReceipt = CursorUtil.getColumnIndex(cursor, "request_read_receipt");
                        int singleRecipients = CursorUtil.getColumnIndex(cursor, "single_recipients");
                        int groupRecipients = CursorUtil.getColumnIndex(cursor, "group_recipients");
                        int callSessionId = CursorUtil.getColumnIndex(cursor, "call_session_Id");
                        int ackSent = CursorUtil.getColumnIndex(cursor, "ack_sent");
                        int senderNumber = CursorUtil.getColumnIndex(cursor, "sender_number");
                        int impactedUserPhoneNumber = CursorUtil.getColumnIndex(cursor, "impacted_user_phone_number");
                        int impactedGroupId = CursorUtil.getColumnIndex(cursor, "impacted_group_id");
                        int deletedType = CursorUtil.getColumnIndex(cursor, "deleted_type");
                        // _id has two roles below: it keys the call-session map, and it is stored
                        // on the entity through setRetryCount.
                        int idIndex = CursorUtil.getColumnIndex(cursor, "_id");

                        // Keyed by attachment id, with null values while keys are collected.
                        androidx.collection.LongSparseArray attachments = new androidx.collection.LongSparseArray();
                        // Keyed by sender number text. The same fetchPhoneContacts method is later
                        // used for this map and for impactedUsers.
                        androidx.collection.ArrayMap phones = new androidx.collection.ArrayMap(0);
                        // Keyed by message row id. Unlike the other maps, each key gets an empty
                        // list at once, so a row whose _id is set finds a list here in the second
                        // pass.
                        androidx.collection.LongSparseArray voipSessions = new androidx.collection.LongSparseArray();
                        androidx.collection.ArrayMap impactedUsers = new androidx.collection.ArrayMap(0);
                        androidx.collection.LongSparseArray impactedGroups = new androidx.collection.LongSparseArray();
                        // Row count, read before the cursor moves, later sizes the result list.
                        int count = cursor.getCount();
                        // Collect the relation keys first, then load the related rows in bulk.
                        while (cursor.moveToNext()) {

                            // These key reads skip the -1 check, so ref_attachment_id,
                            // sender_number, _id, impacted_user_phone_number and impacted_group_id
                            // must all be in the result. A NULL cell adds no entry, and repeated
                            // keys collapse to one entry.
                            Long attachmentKey = null;
                            if (!cursor.isNull(refAttachmentId)) {
                                attachmentKey = cursor.getLong(refAttachmentId);
                            }
                            if (attachmentKey != null) {
                                attachments.put(attachmentKey, null);
                            }
                            String phoneKey = null;
                            if (!cursor.isNull(senderNumber)) {
                                phoneKey = cursor.getString(senderNumber);
                            }
                            if (phoneKey != null) {
                                phones.put(phoneKey, null);
                            }
                            Long voipKey = null;
                            if (!cursor.isNull(idIndex)) {
                                voipKey = cursor.getLong(idIndex);
                            }
                            // containsKey keeps a list placed by an earlier row with the same _id
                            // rather than replacing it with a new one.
                            if (voipKey != null && !voipSessions.containsKey(voipKey)) {
                                ArrayList list = new ArrayList();
                                voipSessions.put(voipKey, list);
                            }
                            // Impacted phone numbers go to their own map even when they equal a
                            // sender number, so each lookup later reads its own map.
                            String impactedKey = null;
                            if (!cursor.isNull(impactedUserPhoneNumber)) {
                                impactedKey = cursor.getString(impactedUserPhoneNumber);
                            }
                            if (impactedKey != null) {
                                impactedUsers.put(impactedKey, null);
                            }
                            Long groupKey = null;
                            if (!cursor.isNull(impactedGroupId)) {
                                groupKey = cursor.getLong(impactedGroupId);
                            }
                            if (groupKey != null) {
                                impactedGroups.put(groupKey, null);
                            }
                        }

                        // Rewinds to before the first row so the second loop's moveToNext starts
                        // at row one; without it the cursor is already past the end and the second
                        // loop sees no rows.
                        cursor.moveToPosition(-1);
                        // Each fetch receives one map of collected keys. The second pass reads
                        // every relation from these same maps by key, so these calls must finish
                        // before it starts.
                        database.fetchAttachments(attachments);
                        database.fetchPhoneContacts(phones);
                        database.fetchVoipSessions(voipSessions);
                        // Impacted phone numbers use the same contact fetch as sender numbers, on
                        // a separate map.
                        database.fetchPhoneContacts(impactedUsers);
                        database.fetchGroups(impactedGroups);
                        // Sized to the row count, since each row adds exactly one holder.
                        ArrayList list = new ArrayList(count);
                        while (cursor.moveToNext()) {
                            Integer systemMsgId = null;
                            // Nullable columns are read only when the column is present and the
                            // cell is not NULL; otherwise the value stays null.
                            if (systemMessageId != -1 && !cursor.isNull(systemMessageId)) {
                                systemMsgId = Integer.valueOf(cursor.getInt(systemMessageId));
                            }
                            Integer threadId = null;
                            if (refThreadId != -1 && !cursor.isNull(refThreadId)) {
                                threadId = Integer.valueOf(cursor.getInt(refThreadId));
                            }
                            Integer attachId = null;
                            if (refAttachmentId != -1 && !cursor.isNull(refAttachmentId)) {
                                attachId = Integer.valueOf(cursor.getInt(refAttachmentId));
                            }
                            String subj = null;
                            if (subject != -1 && !cursor.isNull(subject)) {
                                subj = cursor.getString(subject);
                            }
                            String bodyText = null;
                            if (body != -1 && !cursor.isNull(body)) {
                                bodyText = cursor.getString(body);
                            }
                            // box_type, message_type, read, forward and hidden are kept as
                            // primitives: an absent column gives 0, and these five read the cell
                            // without a NULL check.
                            long boxTypeLong = 0;
                            if (boxType != -1) {
                                boxTypeLong = cursor.getLong(boxType);
                            }
                            String localDateStr = null;
                            if (localDate != -1 && !cursor.isNull(localDate)) {
                                localDateStr = cursor.getString(localDate);
                            }
                            String serverDateStr = null;
                            if (serverDate != -1 && !cursor.isNull(serverDate)) {
                                serverDateStr = cursor.getString(serverDate);
                            }
                            String fallbackUuidStr = null;
                            if (fallbackUuid != -1 && !cursor.isNull(fallbackUuid)) {
                                fallbackUuidStr = cursor.getString(fallbackUuid);
                            }
                            long messageTypeLong = 0;
                            if (messageType != -1) {
                                messageTypeLong = cursor.getLong(messageType);
                            }
                            long readLong = 0;
                            if (read != -1) {
                                readLong = cursor.getLong(read);
                            }
                            long forwardLong = 0;
                            if (forward != -1) {
                                forwardLong = cursor.getLong(forward);
                            }
                            String uuidStr = null;
                            if (uuid != -1 && !cursor.isNull(uuid)) {
                                uuidStr = cursor.getString(uuid);
                            }
                            long hiddenLong = 0;
                            if (hidden != -1) {
                                hiddenLong = cursor.getLong(hidden);
                            }
                            Long voipBoxTypeLong = null;
                            if (voipBoxType != -1 && !cursor.isNull(voipBoxType)) {
                                voipBoxTypeLong = cursor.getLong(voipBoxType);
                            }
                            String groupAddedUsersStr = null;
                            if (groupAddedUsers != -1 && !cursor.isNull(groupAddedUsers)) {
                                groupAddedUsersStr = cursor.getString(groupAddedUsers);
                            }
                            // call_count is read as an Integer, while the other numeric extras are
                            // read as Long.
                            Integer callCountInt = null;
                            if (callCount != -1 && !cursor.isNull(callCount)) {
                                callCountInt = cursor.getInt(callCount);
                            }
                            Long serverMessageIdLong = null;
                            if (serverMessageId != -1 && !cursor.isNull(serverMessageId)) {
                                serverMessageIdLong = cursor.getLong(serverMessageId);
                            }
                            Long emergencyAlertLevelLong = null;
                            if (emergencyAlertLevel != -1 && !cursor.isNull(emergencyAlertLevel)) {
                                emergencyAlertLevelLong = cursor.getLong(emergencyAlertLevel);
                            }
                            Long wasEmergencyAckLong = null;
                            if (wasEmergencyAlertAcknowledged != -1 && !cursor.isNull(wasEmergencyAlertAcknowledged)) {
                                wasEmergencyAckLong = cursor.getLong(wasEmergencyAlertAcknowledged);
                            }
                            Long hideReasonLong = null;
                            if (hideReason != -1 && !cursor.isNull(hideReason)) {
                                hideReasonLong = cursor.getLong(hideReason);
                            }
                            Long bearerLong = null;
                            if (bearer != -1 && !cursor.isNull(bearer)) {
                                bearerLong = cursor.getLong(bearer);
                            }
                            Long messageSubtypeLong = null;
                            if (messageSubtype != -1 && !cursor.isNull(messageSubtype)) {
                                messageSubtypeLong = cursor.getLong(messageSubtype);
                            }
                            String localizedContentStr = null;
                            if (localizedContent != -1 && !cursor.isNull(localizedContent)) {
                                localizedContentStr = cursor.getString(localizedContent);
                            }
                            Long requiresAckLong = null;
                            if (requiresAck != -1 && !cursor.isNull(requiresAck)) {
                                requiresAckLong = cursor.getLong(requiresAck);
                            }
                            Long deviceTiltAngleLong = null;
                            if (deviceTiltAngle != -1 && !cursor.isNull(deviceTiltAngle)) {
                                deviceTiltAngleLong = cursor.getLong(deviceTiltAngle);
                            }
                            String messageExtraStr = null;
                            if (messageExtra != -1 && !cursor.isNull(messageExtra)) {
                                messageExtraStr = cursor.getString(messageExtra);
                            }
                            Long requestReadReceiptLong = null;
                            if (requestReadReceipt != -1 && !cursor.isNull(requestReadReceipt)) {
                                requestReadReceiptLong = cursor.getLong(requestReadReceipt);
                            }
                            String singleRecipientsStr = null;
                            if (singleRecipients != -1 && !cursor.isNull(singleRecipients)) {
                                singleRecipientsStr = cursor.getString(singleRecipients);
                            }
                            String groupRecipientsStr = null;
                            if (groupRecipients != -1 && !cursor.isNull(groupRecipients)) {
                                groupRecipientsStr = cursor.getString(groupRecipients);
                            }
                            String callSessionIdStr = null;
                            if (callSessionId != -1 && !cursor.isNull(callSessionId)) {
                                callSessionIdStr = cursor.getString(callSessionId);
                            }
                            Long ackSentLong = null;
                            if (ackSent != -1 && !cursor.isNull(ackSent)) {
                                ackSentLong = cursor.getLong(ackSent);
                            }
                            String senderNumberStr = null;
                            if (senderNumber != -1 && !cursor.isNull(senderNumber)) {
                                senderNumberStr = cursor.getString(senderNumber);
                            }
                            String impactedPhoneStr = null;
                            if (impactedUserPhoneNumber != -1 && !cursor.isNull(impactedUserPhoneNumber)) {
                                impactedPhoneStr = cursor.getString(impactedUserPhoneNumber);
                            }
                            Long impactedGroupIdLong = null;
                            if (impactedGroupId != -1 && !cursor.isNull(impactedGroupId)) {
                                impactedGroupIdLong = cursor.getLong(impactedGroupId);
                            }
                            // deleted_type is read as an int without a NULL check and defaults to
                            // 0 only when the column is missing.
                            int deletedTypeInt = 0;
                            if (deletedType != -1) {
                                deletedTypeInt = cursor.getInt(deletedType);
                            }

                            // The constructor arguments follow the order the columns were read
                            // above. The row id is not among them and is set on the entity just
                            // after.
                            MessageEntity messageEntity = new MessageEntity(systemMsgId, threadId, attachId, subj, bodyText, boxTypeLong, localDateStr, serverDateStr, fallbackUuidStr, messageTypeLong, readLong, forwardLong, uuidStr, hiddenLong, voipBoxTypeLong, groupAddedUsersStr, callCountInt, serverMessageIdLong, emergencyAlertLevelLong, wasEmergencyAckLong, hideReasonLong, bearerLong, messageSubtypeLong, localizedContentStr, requiresAckLong, deviceTiltAngleLong, messageExtraStr, requestReadReceiptLong, singleRecipientsStr, groupRecipientsStr, callSessionIdStr, ackSentLong, senderNumberStr, impactedPhoneStr, impactedGroupIdLong, deletedTypeInt);
                            // The _id value is stored through setRetryCount as an Integer, or null
                            // for a NULL cell; an absent column skips the call.
                            if (idIndex != -1) {
                                boolean isNull = cursor.isNull(idIndex);
                                Integer idValue = isNull ? null : Integer.valueOf(cursor.getInt(idIndex));
                                messageEntity.setRetryCount(idValue);
                            }

                            // Keys are read again from the current row, in the same way as in the
                            // first pass, so each one finds the entry gathered for it.
                            Long attachmentKey = null;
                            if (!cursor.isNull(refAttachmentId)) {
                                attachmentKey = cursor.getLong(refAttachmentId);
                            }
                            AttachmentEntity attachmentEntity = null;
                            if (attachmentKey != null) {
                                // The map is read with the long key; a key with no loaded entry
                                // yields null.
                                attachmentEntity = (AttachmentEntity) attachments.get(attachmentKey.longValue());
                            }

                            String phoneKey = null;
                            if (!cursor.isNull(senderNumber)) {
                                phoneKey = cursor.getString(senderNumber);
                            }
                            PhoneWithContact phoneWithContact = null;
                            if (phoneKey != null) {
                                phoneWithContact = (PhoneWithContact) phones.get(phoneKey);
                            }

                            Long voipKey = null;
                            // The same _id column is read here as a Long key, while the entity
                            // received it through getInt.
                            if (!cursor.isNull(idIndex)) {
                                voipKey = cursor.getLong(idIndex);
                            }
                            // A NULL _id gets a fresh empty list here instead of a map lookup.
                            ArrayList voipList = null;
                            if (voipKey != null) {
                                voipList = (ArrayList) voipSessions.get(voipKey.longValue());
                            } else {
                                voipList = new ArrayList();
                            }

                            String impactedKey = null;
                            if (!cursor.isNull(impactedUserPhoneNumber)) {
                                impactedKey = cursor.getString(impactedUserPhoneNumber);
                            }
                            PhoneWithContact impactedPhone = null;
                            if (impactedKey != null) {
                                impactedPhone = (PhoneWithContact) impactedUsers.get(impactedKey);
                            }

                            Long groupKey = null;
                            if (!cursor.isNull(impactedGroupId)) {
                                groupKey = cursor.getLong(impactedGroupId);
                            }
                            // The group relation is read back as a ContactEntity from the map
                            // keyed by impacted_group_id.
                            ContactEntity contactEntity = null;
                            if (groupKey != null) {
                                contactEntity = (ContactEntity) impactedGroups.get(groupKey.longValue());
                            }

                            // Each holder bundles the entity with its five relation slots; the
                            // attachment, phone, impacted phone and group slots are null when the
                            // row has no key for them.
                            MessageApiHolder messageApiHolder = new MessageApiHolder(messageEntity, attachmentEntity, phoneWithContact, voipList, impactedPhone, contactEntity);
                            list.add(messageApiHolder);
                        }

                        // Marked successful only after every row is mapped; an exception earlier
                        // leaves it unmarked, so endTransaction does not commit.
                        RoomDatabase roomDbUnlock = (RoomDatabase) database.roomDatabase;
                        roomDbUnlock.setTransactionSuccessful();
                        // Holders come out in cursor order, one per row.
                        ArrayList result = list;
                        return result;
                    } finally {
                        cursor.close();
                    }
                } finally {
                    roomDatabase.endTransaction();
                }
            }

            default: {
                RoomSQLiteQuery sqlQuery = this.query;
                // Runs without a transaction, and passes false as the last flag where kind 0
                // passes true.
                Cursor cursor = DBUtil.query((RoomDatabase) database.roomDatabase, sqlQuery, false);

                Object result = null;
                try {
                    int localDate = CursorUtil.getColumnIndex(cursor, "local_date");
                    int groupId = CursorUtil.getColumnIndex(cursor, "group_id");
                    // Only the first row is read. With no rows the result stays null, so the
                    // caller gets null for an empty query.
                    boolean hasRow = cursor.moveToFirst();
                    if (hasRow) {
                        String localDateStr = null;
                        if (localDate != -1 && !cursor.isNull(localDate)) {
                            localDateStr = cursor.getString(localDate);
                        }
                        String groupIdStr = null;
                        if (groupId != -1 && !cursor.isNull(groupId)) {
                            groupIdStr = cursor.getString(groupId);
                        }
                        // Either field may be null when its column is missing or the cell is NULL.
                        LocalDateAndGroupIdOfThreadPending localDateAndGroup = new LocalDateAndGroupIdOfThreadPending(localDateStr, groupIdStr);
                        result = localDateAndGroup;
                    }
                } finally {
                    cursor.close();
                }
                return result;
            }
        }
    }
}

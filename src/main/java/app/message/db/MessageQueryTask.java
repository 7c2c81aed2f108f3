/*
 * Runs one prepared Room query against the database held by a MessageDao and turns the cursor into
 * a message, a message with its related rows, a list, a scalar or an attachment, choosing the
 * routine from queryType in call. The constructor only stores the DAO, the query and the type;
 * call opens a cursor, maps columns by name (or by position for the scalar and id-pair types) and
 * closes the cursor before returning. The relation routines for types 0, 2, 5 and the default
 * branch run inside a transaction and read in two passes. The first pass gathers attachment ids,
 * sender and impacted phone numbers, _id values and impacted group ids into maps, the DAO's
 * loaders fill those maps in bulk, and the second pass builds MessageApiHolder objects from each
 * row plus its map entries. Every type except 0 and 10 releases the query when call finishes,
 * while those two leave it for finalize.
 */
package app.message.db;

import com.dormeren.smartms.lib.core.data.db.room.dao.MessageDao;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.data.entity.AttachmentEntity;
import app.data.entity.ContactEntity;
import app.data.entity.MessageApiHolder;
import app.data.entity.MessageEntity;
import app.data.entity.MsgIdAndSender;
import app.data.entity.PhoneWithContact;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * A Callable whose result type depends on queryType: MessageApiHolder or null for 0, 2 and 5;
 * MessageEntity or null for 1, 4 and 8; an ArrayList of MsgIdAndSender for 3, of MessageEntity for
 * 6 and of MessageApiHolder for any other value; Integer or null for 7; Long or null for 9;
 * AttachmentEntity or null for 10. Because call returns a raw Object, the caller has to cast
 * according to the type it built the task with.
 */
public final class MessageQueryTask implements Callable {
    /**
     * Selects the branch in call and decides in finalize whether the query still has to be
     * released; any value outside 0 to 10 falls through to the list-of-holders routine.
     */
    public final int queryType;
    /**
     * Supplies the RoomDatabase through its database field and the bulk loaders loadAttachments,
     * loadPhones, loadMembers and loadContacts that the relation routines call between their two
     * passes.
     */
    public final MessageDao owner;
    /**
     * The statement that whichever routine queryType picks will run; once released it goes back to
     * Room's shared query pool, so it must not be run again after that.
     */
    public final RoomSQLiteQuery query;

    /**
     * Only stores its arguments and runs nothing, so the query must already carry its bound
     * arguments when the task is built.
     */
    public MessageQueryTask(MessageDao owner, RoomSQLiteQuery query, int queryType) {
        this.queryType = queryType;
        this.owner = owner;
        this.query = query;
    }

    /**
     * Handles type 0: reads the first row as a MessageEntity together with its attachment, sender
     * phone, member list, impacted phone and impacted-group contact, wrapped in a
     * MessageApiHolder, and returns null when the query yields no rows. Types 2 and 5 do the same
     * work but release the query before returning; this routine leaves it for finalize.
     */
    private final Object loadRelatedMessage() {
        MessageDao owner = this.owner;
        // The cast exposes transaction control, so the message rows and the rows fetched by the
        // DAO loaders are all read within one transaction.
        RoomDatabase database = (RoomDatabase) owner.database;
        // Paired with endTransaction in the outer finally; if anything below throws,
        // setTransactionSuccessful is never reached and the transaction ends without being marked
        // successful.
        database.beginTransaction();
        MessageApiHolder holder;
        try {
            // Passing true lets DBUtil hand back a copied cursor; this routine needs a cursor it
            // can rewind and read a second time after the loaders have run.
            Cursor cursor = DBUtil.query(database, this.query, true);
            try {
                // Every column is located by name once, before any row is read;
                // getColumnIndexOrThrow throws when the result lacks a name, so the query must
                // select all of these columns, including _id.
                int systemMessageIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "system_message_id");
                int refThreadIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "ref_thread_id");
                int refAttachmentIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "ref_attachment_id");
                int subCol = CursorUtil.getColumnIndexOrThrow(cursor, "sub");
                int bodyCol = CursorUtil.getColumnIndexOrThrow(cursor, "body");
                int boxTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "box_type");
                int localDateCol = CursorUtil.getColumnIndexOrThrow(cursor, "local_date");
                int serverDateCol = CursorUtil.getColumnIndexOrThrow(cursor, "server_date");
                int fallbackUuidCol = CursorUtil.getColumnIndexOrThrow(cursor, "fallback_uuid");
                int messageTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_type");
                int readCol = CursorUtil.getColumnIndexOrThrow(cursor, "read");
                int forwardCol = CursorUtil.getColumnIndexOrThrow(cursor, "forward");
                int uuidCol = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
                int hiddenCol = CursorUtil.getColumnIndexOrThrow(cursor, "hidden");
                int voipBoxTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "voip_box_type");
                int groupAddedUsersCol = CursorUtil.getColumnIndexOrThrow(cursor, "group_added_users");
                int callCountCol = CursorUtil.getColumnIndexOrThrow(cursor, "call_count");
                int serverMessageIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "server_message_id");
                int emergencyAlertLevelCol = CursorUtil.getColumnIndexOrThrow(cursor, "emergency_alert_level");
                int wasEmergencyAlertAcknowledgedCol = CursorUtil.getColumnIndexOrThrow(cursor, "was_emergency_alert_acknowledged");
                int hideReasonCol = CursorUtil.getColumnIndexOrThrow(cursor, "hide_reason");
                int bearerCol = CursorUtil.getColumnIndexOrThrow(cursor, "bearer");
                int messageSubtypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_subtype");
                int localizedContentCol = CursorUtil.getColumnIndexOrThrow(cursor, "localized_content");
                int requiresAckCol = CursorUtil.getColumnIndexOrThrow(cursor, "requires_ack");
                int deviceTiltAngleCol = CursorUtil.getColumnIndexOrThrow(cursor, "device_tilt_angle");
                int messageExtraCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_extra");
                int requestReadReceiptCol = CursorUtil.getColumnIndexOrThrow(cursor, "request_read_receipt");
                int singleRecipientsCol = CursorUtil.getColumnIndexOrThrow(cursor, "single_recipients");
                int groupRecipientsCol = CursorUtil.getColumnIndexOrThrow(cursor, "group_recipients");
                int callSessionIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "call_session_Id");
                int ackSentCol = CursorUtil.getColumnIndexOrThrow(cursor, "ack_sent");
                int senderNumberCol = CursorUtil.getColumnIndexOrThrow(cursor, "sender_number");
                int impactedUserPhoneNumberCol = CursorUtil.getColumnIndexOrThrow(cursor, "impacted_user_phone_number");
                int impactedGroupIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "impacted_group_id");
                int deletedTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "deleted_type");
                // _id is used three times below: as the member-list key in the first pass, as the
                // value handed to setRetryCount, and as the member lookup key in the second pass.
                int idCol = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                // Key set for loadAttachments: each referenced attachment id is entered with a
                // null value, and whatever the map holds for that key after the loader runs is
                // what the holder receives; a key still mapped to null gives a null attachment.
                androidx.collection.LongSparseArray attachmentsById = new androidx.collection.LongSparseArray();
                // Keyed by sender_number for the first loadPhones call; capacity 0 means it starts
                // empty and grows only with distinct numbers.
                androidx.collection.ArrayMap phonesByNumber = new androidx.collection.ArrayMap(0);
                // Unlike the other maps, values here are seeded with empty ArrayLists instead of
                // null, so for every non-null _id the holder gets that same list object as
                // loadMembers left it.
                androidx.collection.LongSparseArray membersById = new androidx.collection.LongSparseArray();
                // Kept apart from phonesByNumber although both go to loadPhones, so a number that
                // is both a sender and an impacted user is resolved separately into each map and
                // neither lookup disturbs the other.
                androidx.collection.ArrayMap impactedPhonesByNumber = new androidx.collection.ArrayMap(0);
                // Keyed by impacted_group_id and handed to loadContacts; its values become the
                // holder's ContactEntity.
                androidx.collection.LongSparseArray contactsById = new androidx.collection.LongSparseArray();
                // Collect the keys of related rows so the owner can load them in bulk.
                while (cursor.moveToNext()) {
                    // A NULL column contributes no key, and repeated ids collapse because put on
                    // an existing key just writes null again. Example: three rows with
                    // ref_attachment_id 7, 7 and NULL leave the single key 7.
                    Long refAttachmentId = cursor.isNull(refAttachmentIdCol) ? null : Long.valueOf(cursor.getLong(refAttachmentIdCol));
                    if (refAttachmentId != null) {
                        attachmentsById.put(refAttachmentId.longValue(), null);
                    }
                    // Sender numbers are deduplicated the same way, by string equality in the
                    // ArrayMap.
                    String senderNumber = cursor.isNull(senderNumberCol) ? null : cursor.getString(senderNumberCol);
                    if (senderNumber != null) {
                        phonesByNumber.put(senderNumber, null);
                    }
                    // Read as a long here although setRetryCount later receives the same column
                    // through getInt.
                    Long memberId = cursor.isNull(idCol) ? null : Long.valueOf(cursor.getLong(idCol));
                    // containsKey guards the seed so a second row with the same _id does not
                    // replace the list already created for it; the other maps need no guard
                    // because their seed value is null anyway.
                    if (memberId != null && !membersById.containsKey(memberId.longValue())) {
                        membersById.put(memberId.longValue(), new ArrayList<>());
                    }
                    // Impacted numbers go into their own map even when the same number already
                    // sits in phonesByNumber.
                    String impactedUserPhoneNumber = cursor.isNull(impactedUserPhoneNumberCol) ? null : cursor.getString(impactedUserPhoneNumberCol);
                    if (impactedUserPhoneNumber != null) {
                        impactedPhonesByNumber.put(impactedUserPhoneNumber, null);
                    }
                    // Group ids become contact keys; a NULL impacted_group_id leaves no entry and
                    // later yields a null contact.
                    Long impactedGroupId = cursor.isNull(impactedGroupIdCol) ? null : Long.valueOf(cursor.getLong(impactedGroupIdCol));
                    if (impactedGroupId != null) {
                        contactsById.put(impactedGroupId.longValue(), null);
                    }
                }
                // Rewinds to before the first row once every key is gathered; the loaders below
                // are not given the cursor, and the second pass starts again with moveToFirst.
                cursor.moveToPosition(-1);
                // The loaders run only after the key scan so each receives every key at once;
                // their return values are not used, so anything they contribute has to be written
                // into the maps passed in.
                owner.loadAttachments(attachmentsById);
                owner.loadPhones(phonesByNumber);
                // Receives the lists seeded in the first pass; entries it adds to those lists show
                // up in the holder because the same list objects are looked up afterwards.
                owner.loadMembers(membersById);
                // loadPhones runs a second time, now for the impacted numbers, filling the
                // separate map.
                owner.loadPhones(impactedPhonesByNumber);
                // Last bulk load; after this the maps are only read.
                owner.loadContacts(contactsById);
                // Only the first row becomes the result even though keys were gathered from every
                // row; with no rows the holder is null and the transaction is still marked
                // successful.
                if (cursor.moveToFirst()) {
                    // Integer-typed columns are read with getInt and boxed, keeping SQL NULL as
                    // Java null.
                    Integer systemMessageId1 = cursor.isNull(systemMessageIdCol) ? null : Integer.valueOf(cursor.getInt(systemMessageIdCol));
                    Integer refThreadId1 = cursor.isNull(refThreadIdCol) ? null : Integer.valueOf(cursor.getInt(refThreadIdCol));
                    // The same ref_attachment_id is read in two widths: here as an Integer for the
                    // entity, and later as a long for the map lookup. A stored 7 gives Integer 7
                    // in the message and key 7L for attachmentsById.
                    Integer refAttachmentIdLocal = cursor.isNull(refAttachmentIdCol) ? null : Integer.valueOf(cursor.getInt(refAttachmentIdCol));
                    // Text columns call getString only after isNull, so NULL reaches the entity as
                    // null.
                    String sub = cursor.isNull(subCol) ? null : cursor.getString(subCol);
                    String body = cursor.isNull(bodyCol) ? null : cursor.getString(bodyCol);
                    // box_type is read without a null check because the entity takes a primitive
                    // long; message_type, read, forward, hidden and deleted_type are handled the
                    // same way, so those columns are expected to be non-null.
                    long boxType = cursor.getLong(boxTypeCol);
                    String localDate = cursor.isNull(localDateCol) ? null : cursor.getString(localDateCol);
                    String serverDate = cursor.isNull(serverDateCol) ? null : cursor.getString(serverDateCol);
                    String fallbackUuid = cursor.isNull(fallbackUuidCol) ? null : cursor.getString(fallbackUuidCol);
                    long messageType = cursor.getLong(messageTypeCol);
                    long read = cursor.getLong(readCol);
                    long forward = cursor.getLong(forwardCol);
                    String uuid = cursor.isNull(uuidCol) ? null : cursor.getString(uuidCol);
                    long hidden = cursor.getLong(hiddenCol);
                    // Nullable numeric columns follow one pattern: isNull first, then
                    // Long.valueOf, so SQL NULL stays null instead of whatever getLong reports for
                    // NULL.
                    Long voipBoxType = cursor.isNull(voipBoxTypeCol) ? null : Long.valueOf(cursor.getLong(voipBoxTypeCol));
                    String groupAddedUsers = cursor.isNull(groupAddedUsersCol) ? null : cursor.getString(groupAddedUsersCol);
                    // call_count is boxed as an Integer through getInt, unlike the Long columns
                    // around it.
                    Integer callCount = cursor.isNull(callCountCol) ? null : Integer.valueOf(cursor.getInt(callCountCol));
                    Long serverMessageId = cursor.isNull(serverMessageIdCol) ? null : Long.valueOf(cursor.getLong(serverMessageIdCol));
                    Long emergencyAlertLevel = cursor.isNull(emergencyAlertLevelCol) ? null : Long.valueOf(cursor.getLong(emergencyAlertLevelCol));
                    Long wasEmergencyAlertAcknowledged = cursor.isNull(wasEmergencyAlertAcknowledgedCol) ? null : Long.valueOf(cursor.getLong(wasEmergencyAlertAcknowledgedCol));
                    Long hideReason = cursor.isNull(hideReasonCol) ? null : Long.valueOf(cursor.getLong(hideReasonCol));
                    Long bearer = cursor.isNull(bearerCol) ? null : Long.valueOf(cursor.getLong(bearerCol));
                    Long messageSubtype = cursor.isNull(messageSubtypeCol) ? null : Long.valueOf(cursor.getLong(messageSubtypeCol));
                    String localizedContent = cursor.isNull(localizedContentCol) ? null : cursor.getString(localizedContentCol);
                    Long requiresAck = cursor.isNull(requiresAckCol) ? null : Long.valueOf(cursor.getLong(requiresAckCol));
                    Long deviceTiltAngle = cursor.isNull(deviceTiltAngleCol) ? null : Long.valueOf(cursor.getLong(deviceTiltAngleCol));
                    String messageExtra = cursor.isNull(messageExtraCol) ? null : cursor.getString(messageExtraCol);
                    Long requestReadReceipt = cursor.isNull(requestReadReceiptCol) ? null : Long.valueOf(cursor.getLong(requestReadReceiptCol));
                    String singleRecipients = cursor.isNull(singleRecipientsCol) ? null : cursor.getString(singleRecipientsCol);
                    String groupRecipients = cursor.isNull(groupRecipientsCol) ? null : cursor.getString(groupRecipientsCol);
                    String callSessionId = cursor.isNull(callSessionIdCol) ? null : cursor.getString(callSessionIdCol);
                    Long ackSent = cursor.isNull(ackSentCol) ? null : Long.valueOf(cursor.getLong(ackSentCol));
                    String senderNumber = cursor.isNull(senderNumberCol) ? null : cursor.getString(senderNumberCol);
                    String impactedUserPhoneNumber = cursor.isNull(impactedUserPhoneNumberCol) ? null : cursor.getString(impactedUserPhoneNumberCol);
                    Long impactedGroupId = cursor.isNull(impactedGroupIdCol) ? null : Long.valueOf(cursor.getLong(impactedGroupIdCol));
                    // deleted_type is the last constructor argument and the only primitive int
                    // among them.
                    int deletedType = cursor.getInt(deletedTypeCol);
                    // Arguments are matched strictly by position, so this order must follow the
                    // MessageEntity constructor; swapping neighbours of the same type, such as
                    // read and forward, would still compile and silently mix the fields.
                    MessageEntity message = new MessageEntity(
                            systemMessageId1,
                            refThreadId1,
                            refAttachmentIdLocal,
                            sub,
                            body,
                            boxType,
                            localDate,
                            serverDate,
                            fallbackUuid,
                            messageType,
                            read,
                            forward,
                            uuid,
                            hidden,
                            voipBoxType,
                            groupAddedUsers,
                            callCount,
                            serverMessageId,
                            emergencyAlertLevel,
                            wasEmergencyAlertAcknowledged,
                            hideReason,
                            bearer,
                            messageSubtype,
                            localizedContent,
                            requiresAck,
                            deviceTiltAngle,
                            messageExtra,
                            requestReadReceipt,
                            singleRecipients,
                            groupRecipients,
                            callSessionId,
                            ackSent,
                            senderNumber,
                            impactedUserPhoneNumber,
                            impactedGroupId,
                            deletedType
                    );
                    // The value from _id, as an Integer or null, is written onto the entity
                    // through setRetryCount after construction, since it is not a constructor
                    // argument.
                    message.setRetryCount(cursor.isNull(idCol) ? null : Integer.valueOf(cursor.getInt(idCol)));
                    // Must come after construction because readStatus mutates the entity; status
                    // keeps its default when the query does not select a status column.
                    readStatus(cursor, message);
                    // Keys are read again from the cursor instead of from the entity so they have
                    // the same long type and null handling as in the first pass; a null key gives
                    // a null attachment without touching the map.
                    Long attachmentKey = cursor.isNull(refAttachmentIdCol) ? null : Long.valueOf(cursor.getLong(refAttachmentIdCol));
                    // A key whose attachment the loader did not supply still maps to null, so the
                    // holder can carry a null attachment even when ref_attachment_id is set.
                    AttachmentEntity attachment = attachmentKey != null ? (AttachmentEntity) attachmentsById.get(attachmentKey.longValue()) : null;
                    String senderKey = cursor.isNull(senderNumberCol) ? null : cursor.getString(senderNumberCol);
                    // The sender lookup uses the string seeded in the first pass, so the phone is
                    // the one loadPhones placed under that exact number.
                    PhoneWithContact phone = senderKey != null ? (PhoneWithContact) phonesByNumber.get(senderKey) : null;
                    Long memberKey = cursor.isNull(idCol) ? null : Long.valueOf(cursor.getLong(idCol));
                    // A null _id gives a fresh empty list instead of null, so the holder's member
                    // list is not null for a row without _id.
                    ArrayList members = memberKey != null ? (ArrayList) membersById.get(memberKey.longValue()) : new ArrayList<>();
                    String impactedKey = cursor.isNull(impactedUserPhoneNumberCol) ? null : cursor.getString(impactedUserPhoneNumberCol);
                    // Looked up in impactedPhonesByNumber, not phonesByNumber, so sender and
                    // impacted user resolve independently.
                    PhoneWithContact impactedPhone = impactedKey != null ? (PhoneWithContact) impactedPhonesByNumber.get(impactedKey) : null;
                    Long contactKey = cursor.isNull(impactedGroupIdCol) ? null : Long.valueOf(cursor.getLong(impactedGroupIdCol));
                    // A NULL impacted_group_id, or a group id without a loaded contact, gives a
                    // null contact.
                    ContactEntity contact = contactKey != null ? (ContactEntity) contactsById.get(contactKey.longValue()) : null;
                    // Constructor order is message, attachment, sender phone, members, impacted
                    // phone, contact; every related part except members may be null.
                    holder = new MessageApiHolder(message, attachment, phone, members, impactedPhone, contact);
                } else {
                    // No rows: the result is null, and the related maps, though loaded, are
                    // discarded.
                    holder = null;
                }
                // Marked successful only after the holder is fully built; the return still passes
                // through both finally blocks, closing the cursor first and then ending the
                // transaction.
                database.setTransactionSuccessful();
                return holder;
            } finally {
                // Only the cursor is closed in this routine; the query stays unreleased after call
                // returns.
                cursor.close();
            }
        } finally {
            // Runs on every exit path, including exceptions thrown by the loaders or by the column
            // lookups.
            database.endTransaction();
        }
    }

    /**
     * Handles type 1: maps only the first row to a plain MessageEntity, with no related rows, no
     * transaction and no second pass, and returns null for an empty result. Types 4 and 8 run the
     * same steps through loadMessageRow and loadOptionalMessage.
     */
    private final Object loadMessage() {
        // Reads without beginTransaction, since a single forward read of one row needs no
        // consistency with other queries.
        RoomDatabase database = (RoomDatabase) this.owner.database;
        RoomSQLiteQuery sqlQuery = this.query;
        // false is passed because the cursor is read once, forward from the first row, and never
        // rewound.
        Cursor cursor = DBUtil.query(database, sqlQuery, false);
        try {
            // The full column set is still required by name although only one row is read; a
            // missing column throws before any row is examined.
            int systemMessageIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "system_message_id");
            int refThreadIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "ref_thread_id");
            int refAttachmentIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "ref_attachment_id");
            int subCol = CursorUtil.getColumnIndexOrThrow(cursor, "sub");
            int bodyCol = CursorUtil.getColumnIndexOrThrow(cursor, "body");
            int boxTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "box_type");
            int localDateCol = CursorUtil.getColumnIndexOrThrow(cursor, "local_date");
            int serverDateCol = CursorUtil.getColumnIndexOrThrow(cursor, "server_date");
            int fallbackUuidCol = CursorUtil.getColumnIndexOrThrow(cursor, "fallback_uuid");
            int messageTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_type");
            int readCol = CursorUtil.getColumnIndexOrThrow(cursor, "read");
            int forwardCol = CursorUtil.getColumnIndexOrThrow(cursor, "forward");
            int uuidCol = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            int hiddenCol = CursorUtil.getColumnIndexOrThrow(cursor, "hidden");
            int voipBoxTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "voip_box_type");
            int groupAddedUsersCol = CursorUtil.getColumnIndexOrThrow(cursor, "group_added_users");
            int callCountCol = CursorUtil.getColumnIndexOrThrow(cursor, "call_count");
            int serverMessageIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "server_message_id");
            int emergencyAlertLevelCol = CursorUtil.getColumnIndexOrThrow(cursor, "emergency_alert_level");
            int wasEmergencyAlertAcknowledgedCol = CursorUtil.getColumnIndexOrThrow(cursor, "was_emergency_alert_acknowledged");
            int hideReasonCol = CursorUtil.getColumnIndexOrThrow(cursor, "hide_reason");
            int bearerCol = CursorUtil.getColumnIndexOrThrow(cursor, "bearer");
            int messageSubtypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_subtype");
            int localizedContentCol = CursorUtil.getColumnIndexOrThrow(cursor, "localized_content");
            int requiresAckCol = CursorUtil.getColumnIndexOrThrow(cursor, "requires_ack");
            int deviceTiltAngleCol = CursorUtil.getColumnIndexOrThrow(cursor, "device_tilt_angle");
            int messageExtraCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_extra");
            int requestReadReceiptCol = CursorUtil.getColumnIndexOrThrow(cursor, "request_read_receipt");
            int singleRecipientsCol = CursorUtil.getColumnIndexOrThrow(cursor, "single_recipients");
            int groupRecipientsCol = CursorUtil.getColumnIndexOrThrow(cursor, "group_recipients");
            int callSessionIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "call_session_Id");
            int ackSentCol = CursorUtil.getColumnIndexOrThrow(cursor, "ack_sent");
            int senderNumberCol = CursorUtil.getColumnIndexOrThrow(cursor, "sender_number");
            int impactedUserPhoneNumberCol = CursorUtil.getColumnIndexOrThrow(cursor, "impacted_user_phone_number");
            int impactedGroupIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "impacted_group_id");
            int deletedTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "deleted_type");
            // _id is located here only for setRetryCount; this routine has no member lookup.
            int idCol = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            // moveToFirst both positions on the first row and reports whether one exists; any
            // further rows are ignored.
            boolean moveToFirst = cursor.moveToFirst();
            // Stays null for an empty result, and that null is what call returns.
            Object resultHolder = null;
            if (moveToFirst) {
                // Same per-column decoding as the relation routines: boxed values for nullable
                // columns, primitives for the required ones.
                Integer systemMessageId = cursor.isNull(systemMessageIdCol) ? null : Integer.valueOf(cursor.getInt(systemMessageIdCol));
                Integer refThreadId = cursor.isNull(refThreadIdCol) ? null : Integer.valueOf(cursor.getInt(refThreadIdCol));
                Integer refAttachmentId = cursor.isNull(refAttachmentIdCol) ? null : Integer.valueOf(cursor.getInt(refAttachmentIdCol));
                String sub = cursor.isNull(subCol) ? null : cursor.getString(subCol);
                String body = cursor.isNull(bodyCol) ? null : cursor.getString(bodyCol);
                // Required columns are read without a null check, matching the primitive
                // constructor parameters.
                long boxType = cursor.getLong(boxTypeCol);
                String localDate = cursor.isNull(localDateCol) ? null : cursor.getString(localDateCol);
                String serverDate = cursor.isNull(serverDateCol) ? null : cursor.getString(serverDateCol);
                String fallbackUuid = cursor.isNull(fallbackUuidCol) ? null : cursor.getString(fallbackUuidCol);
                long messageType = cursor.getLong(messageTypeCol);
                long read = cursor.getLong(readCol);
                long forward = cursor.getLong(forwardCol);
                String uuid = cursor.isNull(uuidCol) ? null : cursor.getString(uuidCol);
                long hidden = cursor.getLong(hiddenCol);
                Long voipBoxType = cursor.isNull(voipBoxTypeCol) ? null : Long.valueOf(cursor.getLong(voipBoxTypeCol));
                String groupAddedUsers = cursor.isNull(groupAddedUsersCol) ? null : cursor.getString(groupAddedUsersCol);
                Integer callCount = cursor.isNull(callCountCol) ? null : Integer.valueOf(cursor.getInt(callCountCol));
                Long serverMessageId = cursor.isNull(serverMessageIdCol) ? null : Long.valueOf(cursor.getLong(serverMessageIdCol));
                Long emergencyAlertLevel = cursor.isNull(emergencyAlertLevelCol) ? null : Long.valueOf(cursor.getLong(emergencyAlertLevelCol));
                Long wasEmergencyAlertAcknowledged = cursor.isNull(wasEmergencyAlertAcknowledgedCol) ? null : Long.valueOf(cursor.getLong(wasEmergencyAlertAcknowledgedCol));
                Long hideReason = cursor.isNull(hideReasonCol) ? null : Long.valueOf(cursor.getLong(hideReasonCol));
                Long bearer = cursor.isNull(bearerCol) ? null : Long.valueOf(cursor.getLong(bearerCol));
                Long messageSubtype = cursor.isNull(messageSubtypeCol) ? null : Long.valueOf(cursor.getLong(messageSubtypeCol));
                String localizedContent = cursor.isNull(localizedContentCol) ? null : cursor.getString(localizedContentCol);
                Long requiresAck = cursor.isNull(requiresAckCol) ? null : Long.valueOf(cursor.getLong(requiresAckCol));
                Long deviceTiltAngle = cursor.isNull(deviceTiltAngleCol) ? null : Long.valueOf(cursor.getLong(deviceTiltAngleCol));
                String messageExtra = cursor.isNull(messageExtraCol) ? null : cursor.getString(messageExtraCol);
                Long requestReadReceipt = cursor.isNull(requestReadReceiptCol) ? null : Long.valueOf(cursor.getLong(requestReadReceiptCol));
                String singleRecipients = cursor.isNull(singleRecipientsCol) ? null : cursor.getString(singleRecipientsCol);
                String groupRecipients = cursor.isNull(groupRecipientsCol) ? null : cursor.getString(groupRecipientsCol);
                String callSessionId = cursor.isNull(callSessionIdCol) ? null : cursor.getString(callSessionIdCol);
                Long ackSent = cursor.isNull(ackSentCol) ? null : Long.valueOf(cursor.getLong(ackSentCol));
                String senderNumber = cursor.isNull(senderNumberCol) ? null : cursor.getString(senderNumberCol);
                String impactedUserPhoneNumber = cursor.isNull(impactedUserPhoneNumberCol) ? null : cursor.getString(impactedUserPhoneNumberCol);
                Long impactedGroupId = cursor.isNull(impactedGroupIdCol) ? null : Long.valueOf(cursor.getLong(impactedGroupIdCol));
                int deletedType = cursor.getInt(deletedTypeCol);
                // Same positional argument order as every other MessageEntity construction in this
                // class.
                MessageEntity message = new MessageEntity(
                        systemMessageId,
                        refThreadId,
                        refAttachmentId,
                        sub,
                        body,
                        boxType,
                        localDate,
                        serverDate,
                        fallbackUuid,
                        messageType,
                        read,
                        forward,
                        uuid,
                        hidden,
                        voipBoxType,
                        groupAddedUsers,
                        callCount,
                        serverMessageId,
                        emergencyAlertLevel,
                        wasEmergencyAlertAcknowledged,
                        hideReason,
                        bearer,
                        messageSubtype,
                        localizedContent,
                        requiresAck,
                        deviceTiltAngle,
                        messageExtra,
                        requestReadReceipt,
                        singleRecipients,
                        groupRecipients,
                        callSessionId,
                        ackSent,
                        senderNumber,
                        impactedUserPhoneNumber,
                        impactedGroupId,
                        deletedType
                );
                // setRetryCount and readStatus run in the same order as in the relation routines,
                // so entities from every routine are filled alike.
                message.setRetryCount(cursor.isNull(idCol) ? null : Integer.valueOf(cursor.getInt(idCol)));
                readStatus(cursor, message);
                // The entity is returned bare; the caller gets no attachment, phone or contact
                // with it.
                resultHolder = message;
            }
            // Returned from inside try, so the cursor is closed and the query released before the
            // value reaches the caller.
            return resultHolder;
        } finally {
            // Closing comes before release, so the statement is not handed back while its cursor
            // is still open.
            cursor.close();
            // After this the query belongs to Room's pool again, so call must not run a second
            // time on this task.
            sqlQuery.release();
        }
    }

    /**
     * Handles type 2: the same transaction-wrapped two-pass read of the first row into a
     * MessageApiHolder as loadRelatedMessage, differing in that it releases the query when done.
     */
    private final Object loadRelatedMessageChecked() {
        // Held in a local so the inner finally can release it after the cursor is closed.
        RoomSQLiteQuery sqlQuery = this.query;
        MessageDao owner = this.owner;
        RoomDatabase database = (RoomDatabase) owner.database;
        // Transaction starts before the cursor opens and ends after it closes, so the whole read,
        // including the loaders, sits inside it.
        database.beginTransaction();
        MessageApiHolder holder;
        try {
            // true allows a copied cursor, needed because the rows are scanned twice.
            Cursor cursor = DBUtil.query(database, sqlQuery, true);
            try {
                // The names match those of loadRelatedMessage, so both routines need the same
                // SELECT shape.
                int systemMessageIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "system_message_id");
                int refThreadIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "ref_thread_id");
                int refAttachmentIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "ref_attachment_id");
                int subCol = CursorUtil.getColumnIndexOrThrow(cursor, "sub");
                int bodyCol = CursorUtil.getColumnIndexOrThrow(cursor, "body");
                int boxTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "box_type");
                int localDateCol = CursorUtil.getColumnIndexOrThrow(cursor, "local_date");
                int serverDateCol = CursorUtil.getColumnIndexOrThrow(cursor, "server_date");
                int fallbackUuidCol = CursorUtil.getColumnIndexOrThrow(cursor, "fallback_uuid");
                int messageTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_type");
                int readCol = CursorUtil.getColumnIndexOrThrow(cursor, "read");
                int forwardCol = CursorUtil.getColumnIndexOrThrow(cursor, "forward");
                int uuidCol = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
                int hiddenCol = CursorUtil.getColumnIndexOrThrow(cursor, "hidden");
                int voipBoxTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "voip_box_type");
                int groupAddedUsersCol = CursorUtil.getColumnIndexOrThrow(cursor, "group_added_users");
                int callCountCol = CursorUtil.getColumnIndexOrThrow(cursor, "call_count");
                int serverMessageIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "server_message_id");
                int emergencyAlertLevelCol = CursorUtil.getColumnIndexOrThrow(cursor, "emergency_alert_level");
                int wasEmergencyAlertAcknowledgedCol = CursorUtil.getColumnIndexOrThrow(cursor, "was_emergency_alert_acknowledged");
                int hideReasonCol = CursorUtil.getColumnIndexOrThrow(cursor, "hide_reason");
                int bearerCol = CursorUtil.getColumnIndexOrThrow(cursor, "bearer");
                int messageSubtypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_subtype");
                int localizedContentCol = CursorUtil.getColumnIndexOrThrow(cursor, "localized_content");
                int requiresAckCol = CursorUtil.getColumnIndexOrThrow(cursor, "requires_ack");
                int deviceTiltAngleCol = CursorUtil.getColumnIndexOrThrow(cursor, "device_tilt_angle");
                int messageExtraCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_extra");
                int requestReadReceiptCol = CursorUtil.getColumnIndexOrThrow(cursor, "request_read_receipt");
                int singleRecipientsCol = CursorUtil.getColumnIndexOrThrow(cursor, "single_recipients");
                int groupRecipientsCol = CursorUtil.getColumnIndexOrThrow(cursor, "group_recipients");
                int callSessionIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "call_session_Id");
                int ackSentCol = CursorUtil.getColumnIndexOrThrow(cursor, "ack_sent");
                int senderNumberCol = CursorUtil.getColumnIndexOrThrow(cursor, "sender_number");
                int impactedUserPhoneNumberCol = CursorUtil.getColumnIndexOrThrow(cursor, "impacted_user_phone_number");
                int impactedGroupIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "impacted_group_id");
                int deletedTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "deleted_type");
                int idCol = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                // The five key maps play the same roles as in loadRelatedMessage: two keyed by
                // phone number, three by long id.
                androidx.collection.LongSparseArray attachmentsById = new androidx.collection.LongSparseArray();
                androidx.collection.ArrayMap phonesByNumber = new androidx.collection.ArrayMap(0);
                androidx.collection.LongSparseArray membersById = new androidx.collection.LongSparseArray();
                androidx.collection.ArrayMap impactedPhonesByNumber = new androidx.collection.ArrayMap(0);
                androidx.collection.LongSparseArray contactsById = new androidx.collection.LongSparseArray();
                // First pass: gathers keys only and builds no entities.
                while (cursor.moveToNext()) {
                    Long refAttachmentId = cursor.isNull(refAttachmentIdCol) ? null : Long.valueOf(cursor.getLong(refAttachmentIdCol));
                    if (refAttachmentId != null) {
                        attachmentsById.put(refAttachmentId.longValue(), null);
                    }
                    String senderNumber = cursor.isNull(senderNumberCol) ? null : cursor.getString(senderNumberCol);
                    if (senderNumber != null) {
                        phonesByNumber.put(senderNumber, null);
                    }
                    Long memberId = cursor.isNull(idCol) ? null : Long.valueOf(cursor.getLong(idCol));
                    // The containsKey guard keeps the first list created for a repeated _id.
                    if (memberId != null && !membersById.containsKey(memberId.longValue())) {
                        membersById.put(memberId.longValue(), new ArrayList<>());
                    }
                    String impactedUserPhoneNumber = cursor.isNull(impactedUserPhoneNumberCol) ? null : cursor.getString(impactedUserPhoneNumberCol);
                    if (impactedUserPhoneNumber != null) {
                        impactedPhonesByNumber.put(impactedUserPhoneNumber, null);
                    }
                    Long impactedGroupId = cursor.isNull(impactedGroupIdCol) ? null : Long.valueOf(cursor.getLong(impactedGroupIdCol));
                    if (impactedGroupId != null) {
                        contactsById.put(impactedGroupId.longValue(), null);
                    }
                }
                // Rewinds before the loaders run; the second pass then starts with moveToFirst.
                cursor.moveToPosition(-1);
                // Loader order matches the other relation routines; each one only fills the map it
                // is given.
                owner.loadAttachments(attachmentsById);
                owner.loadPhones(phonesByNumber);
                owner.loadMembers(membersById);
                owner.loadPhones(impactedPhonesByNumber);
                owner.loadContacts(contactsById);
                // Only the first row is built; an empty result leaves holder null.
                if (cursor.moveToFirst()) {
                    Integer systemMessageId = cursor.isNull(systemMessageIdCol) ? null : Integer.valueOf(cursor.getInt(systemMessageIdCol));
                    Integer refThreadId = cursor.isNull(refThreadIdCol) ? null : Integer.valueOf(cursor.getInt(refThreadIdCol));
                    // Read as an Integer for the entity, then again as a long key for the
                    // attachment lookup below.
                    Integer refAttachmentIdLocal = cursor.isNull(refAttachmentIdCol) ? null : Integer.valueOf(cursor.getInt(refAttachmentIdCol));
                    String sub = cursor.isNull(subCol) ? null : cursor.getString(subCol);
                    String body = cursor.isNull(bodyCol) ? null : cursor.getString(bodyCol);
                    // Primitive read without a null check, as elsewhere.
                    long boxType = cursor.getLong(boxTypeCol);
                    String localDate = cursor.isNull(localDateCol) ? null : cursor.getString(localDateCol);
                    String serverDate = cursor.isNull(serverDateCol) ? null : cursor.getString(serverDateCol);
                    String fallbackUuid = cursor.isNull(fallbackUuidCol) ? null : cursor.getString(fallbackUuidCol);
                    long messageType = cursor.getLong(messageTypeCol);
                    long read = cursor.getLong(readCol);
                    long forward = cursor.getLong(forwardCol);
                    String uuid = cursor.isNull(uuidCol) ? null : cursor.getString(uuidCol);
                    long hidden = cursor.getLong(hiddenCol);
                    Long voipBoxType = cursor.isNull(voipBoxTypeCol) ? null : Long.valueOf(cursor.getLong(voipBoxTypeCol));
                    String groupAddedUsers = cursor.isNull(groupAddedUsersCol) ? null : cursor.getString(groupAddedUsersCol);
                    Integer callCount = cursor.isNull(callCountCol) ? null : Integer.valueOf(cursor.getInt(callCountCol));
                    Long serverMessageId = cursor.isNull(serverMessageIdCol) ? null : Long.valueOf(cursor.getLong(serverMessageIdCol));
                    Long emergencyAlertLevel = cursor.isNull(emergencyAlertLevelCol) ? null : Long.valueOf(cursor.getLong(emergencyAlertLevelCol));
                    Long wasEmergencyAlertAcknowledged = cursor.isNull(wasEmergencyAlertAcknowledgedCol) ? null : Long.valueOf(cursor.getLong(wasEmergencyAlertAcknowledgedCol));
                    Long hideReason = cursor.isNull(hideReasonCol) ? null : Long.valueOf(cursor.getLong(hideReasonCol));
                    Long bearer = cursor.isNull(bearerCol) ? null : Long.valueOf(cursor.getLong(bearerCol));
                    Long messageSubtype = cursor.isNull(messageSubtypeCol) ? null : Long.valueOf(cursor.getLong(messageSubtypeCol));
                    String localizedContent = cursor.isNull(localizedContentCol) ? null : cursor.getString(localizedContentCol);
                    Long requiresAck = cursor.isNull(requiresAckCol) ? null : Long.valueOf(cursor.getLong(requiresAckCol));
                    Long deviceTiltAngle = cursor.isNull(deviceTiltAngleCol) ? null : Long.valueOf(cursor.getLong(deviceTiltAngleCol));
                    String messageExtra = cursor.isNull(messageExtraCol) ? null : cursor.getString(messageExtraCol);
                    Long requestReadReceipt = cursor.isNull(requestReadReceiptCol) ? null : Long.valueOf(cursor.getLong(requestReadReceiptCol));
                    String singleRecipients = cursor.isNull(singleRecipientsCol) ? null : cursor.getString(singleRecipientsCol);
                    String groupRecipients = cursor.isNull(groupRecipientsCol) ? null : cursor.getString(groupRecipientsCol);
                    String callSessionId = cursor.isNull(callSessionIdCol) ? null : cursor.getString(callSessionIdCol);
                    Long ackSent = cursor.isNull(ackSentCol) ? null : Long.valueOf(cursor.getLong(ackSentCol));
                    String senderNumber = cursor.isNull(senderNumberCol) ? null : cursor.getString(senderNumberCol);
                    String impactedUserPhoneNumber = cursor.isNull(impactedUserPhoneNumberCol) ? null : cursor.getString(impactedUserPhoneNumberCol);
                    Long impactedGroupId = cursor.isNull(impactedGroupIdCol) ? null : Long.valueOf(cursor.getLong(impactedGroupIdCol));
                    int deletedType = cursor.getInt(deletedTypeCol);
                    // Positional arguments; the order must track the MessageEntity constructor.
                    MessageEntity message = new MessageEntity(
                            systemMessageId,
                            refThreadId,
                            refAttachmentIdLocal,
                            sub,
                            body,
                            boxType,
                            localDate,
                            serverDate,
                            fallbackUuid,
                            messageType,
                            read,
                            forward,
                            uuid,
                            hidden,
                            voipBoxType,
                            groupAddedUsers,
                            callCount,
                            serverMessageId,
                            emergencyAlertLevel,
                            wasEmergencyAlertAcknowledged,
                            hideReason,
                            bearer,
                            messageSubtype,
                            localizedContent,
                            requiresAck,
                            deviceTiltAngle,
                            messageExtra,
                            requestReadReceipt,
                            singleRecipients,
                            groupRecipients,
                            callSessionId,
                            ackSent,
                            senderNumber,
                            impactedUserPhoneNumber,
                            impactedGroupId,
                            deletedType
                    );
                    // _id goes to setRetryCount, then readStatus sets status when that column
                    // exists.
                    message.setRetryCount(cursor.isNull(idCol) ? null : Integer.valueOf(cursor.getInt(idCol)));
                    readStatus(cursor, message);
                    // A NULL ref_attachment_id skips the map and yields a null attachment.
                    Long attachmentKey = cursor.isNull(refAttachmentIdCol) ? null : Long.valueOf(cursor.getLong(refAttachmentIdCol));
                    AttachmentEntity attachment = attachmentKey != null ? (AttachmentEntity) attachmentsById.get(attachmentKey.longValue()) : null;
                    String senderKey = cursor.isNull(senderNumberCol) ? null : cursor.getString(senderNumberCol);
                    PhoneWithContact phone = senderKey != null ? (PhoneWithContact) phonesByNumber.get(senderKey) : null;
                    Long memberKey = cursor.isNull(idCol) ? null : Long.valueOf(cursor.getLong(idCol));
                    // Null _id gives an empty list; otherwise the list seeded in the first pass.
                    ArrayList members = memberKey != null ? (ArrayList) membersById.get(memberKey.longValue()) : new ArrayList<>();
                    String impactedKey = cursor.isNull(impactedUserPhoneNumberCol) ? null : cursor.getString(impactedUserPhoneNumberCol);
                    PhoneWithContact impactedPhone = impactedKey != null ? (PhoneWithContact) impactedPhonesByNumber.get(impactedKey) : null;
                    Long contactKey = cursor.isNull(impactedGroupIdCol) ? null : Long.valueOf(cursor.getLong(impactedGroupIdCol));
                    ContactEntity contact = contactKey != null ? (ContactEntity) contactsById.get(contactKey.longValue()) : null;
                    // Wraps the message with its five related parts.
                    holder = new MessageApiHolder(message, attachment, phone, members, impactedPhone, contact);
                } else {
                    // An empty result returns null but still commits below.
                    holder = null;
                }
                // Reached only when building succeeded; an exception skips it and the transaction
                // ends unmarked.
                database.setTransactionSuccessful();
                return holder;
            } finally {
                // Closed before the query is released, the same order as the single-row routines.
                cursor.close();
                // The one difference from type 0: the query is returned to the pool here instead
                // of in finalize.
                sqlQuery.release();
            }
        } finally {
            // Outer finally, so the transaction ends even if closing the cursor or releasing the
            // query throws.
            database.endTransaction();
        }
    }

    /**
     * Handles type 4 with the same single-row, no-relation read as loadMessage: the first row
     * becomes a MessageEntity, or null when there are no rows, and the query is released on exit.
     */
    private final Object loadMessageRow() {
        RoomDatabase database = (RoomDatabase) this.owner.database;
        RoomSQLiteQuery sqlQuery = this.query;
        // false: one forward read, no rewind.
        Cursor cursor = DBUtil.query(database, sqlQuery, false);
        try {
            // Any column missing from the result makes this block throw before a row is read.
            int systemMessageIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "system_message_id");
            int refThreadIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "ref_thread_id");
            int refAttachmentIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "ref_attachment_id");
            int subCol = CursorUtil.getColumnIndexOrThrow(cursor, "sub");
            int bodyCol = CursorUtil.getColumnIndexOrThrow(cursor, "body");
            int boxTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "box_type");
            int localDateCol = CursorUtil.getColumnIndexOrThrow(cursor, "local_date");
            int serverDateCol = CursorUtil.getColumnIndexOrThrow(cursor, "server_date");
            int fallbackUuidCol = CursorUtil.getColumnIndexOrThrow(cursor, "fallback_uuid");
            int messageTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_type");
            int readCol = CursorUtil.getColumnIndexOrThrow(cursor, "read");
            int forwardCol = CursorUtil.getColumnIndexOrThrow(cursor, "forward");
            int uuidCol = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            int hiddenCol = CursorUtil.getColumnIndexOrThrow(cursor, "hidden");
            int voipBoxTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "voip_box_type");
            int groupAddedUsersCol = CursorUtil.getColumnIndexOrThrow(cursor, "group_added_users");
            int callCountCol = CursorUtil.getColumnIndexOrThrow(cursor, "call_count");
            int serverMessageIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "server_message_id");
            int emergencyAlertLevelCol = CursorUtil.getColumnIndexOrThrow(cursor, "emergency_alert_level");
            int wasEmergencyAlertAcknowledgedCol = CursorUtil.getColumnIndexOrThrow(cursor, "was_emergency_alert_acknowledged");
            int hideReasonCol = CursorUtil.getColumnIndexOrThrow(cursor, "hide_reason");
            int bearerCol = CursorUtil.getColumnIndexOrThrow(cursor, "bearer");
            int messageSubtypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_subtype");
            int localizedContentCol = CursorUtil.getColumnIndexOrThrow(cursor, "localized_content");
            int requiresAckCol = CursorUtil.getColumnIndexOrThrow(cursor, "requires_ack");
            int deviceTiltAngleCol = CursorUtil.getColumnIndexOrThrow(cursor, "device_tilt_angle");
            int messageExtraCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_extra");
            int requestReadReceiptCol = CursorUtil.getColumnIndexOrThrow(cursor, "request_read_receipt");
            int singleRecipientsCol = CursorUtil.getColumnIndexOrThrow(cursor, "single_recipients");
            int groupRecipientsCol = CursorUtil.getColumnIndexOrThrow(cursor, "group_recipients");
            int callSessionIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "call_session_Id");
            int ackSentCol = CursorUtil.getColumnIndexOrThrow(cursor, "ack_sent");
            int senderNumberCol = CursorUtil.getColumnIndexOrThrow(cursor, "sender_number");
            int impactedUserPhoneNumberCol = CursorUtil.getColumnIndexOrThrow(cursor, "impacted_user_phone_number");
            int impactedGroupIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "impacted_group_id");
            int deletedTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "deleted_type");
            int idCol = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            // Only the first row is examined.
            boolean moveToFirst = cursor.moveToFirst();
            Object resultHolder = null;
            // With no row the method returns null.
            if (moveToFirst) {
                Integer systemMessageId = cursor.isNull(systemMessageIdCol) ? null : Integer.valueOf(cursor.getInt(systemMessageIdCol));
                Integer refThreadId = cursor.isNull(refThreadIdCol) ? null : Integer.valueOf(cursor.getInt(refThreadIdCol));
                Integer refAttachmentId = cursor.isNull(refAttachmentIdCol) ? null : Integer.valueOf(cursor.getInt(refAttachmentIdCol));
                String sub = cursor.isNull(subCol) ? null : cursor.getString(subCol);
                String body = cursor.isNull(bodyCol) ? null : cursor.getString(bodyCol);
                long boxType = cursor.getLong(boxTypeCol);
                String localDate = cursor.isNull(localDateCol) ? null : cursor.getString(localDateCol);
                String serverDate = cursor.isNull(serverDateCol) ? null : cursor.getString(serverDateCol);
                String fallbackUuid = cursor.isNull(fallbackUuidCol) ? null : cursor.getString(fallbackUuidCol);
                long messageType = cursor.getLong(messageTypeCol);
                long read = cursor.getLong(readCol);
                long forward = cursor.getLong(forwardCol);
                String uuid = cursor.isNull(uuidCol) ? null : cursor.getString(uuidCol);
                long hidden = cursor.getLong(hiddenCol);
                Long voipBoxType = cursor.isNull(voipBoxTypeCol) ? null : Long.valueOf(cursor.getLong(voipBoxTypeCol));
                String groupAddedUsers = cursor.isNull(groupAddedUsersCol) ? null : cursor.getString(groupAddedUsersCol);
                Integer callCount = cursor.isNull(callCountCol) ? null : Integer.valueOf(cursor.getInt(callCountCol));
                Long serverMessageId = cursor.isNull(serverMessageIdCol) ? null : Long.valueOf(cursor.getLong(serverMessageIdCol));
                Long emergencyAlertLevel = cursor.isNull(emergencyAlertLevelCol) ? null : Long.valueOf(cursor.getLong(emergencyAlertLevelCol));
                Long wasEmergencyAlertAcknowledged = cursor.isNull(wasEmergencyAlertAcknowledgedCol) ? null : Long.valueOf(cursor.getLong(wasEmergencyAlertAcknowledgedCol));
                Long hideReason = cursor.isNull(hideReasonCol) ? null : Long.valueOf(cursor.getLong(hideReasonCol));
                Long bearer = cursor.isNull(bearerCol) ? null : Long.valueOf(cursor.getLong(bearerCol));
                Long messageSubtype = cursor.isNull(messageSubtypeCol) ? null : Long.valueOf(cursor.getLong(messageSubtypeCol));
                String localizedContent = cursor.isNull(localizedContentCol) ? null : cursor.getString(localizedContentCol);
                Long requiresAck = cursor.isNull(requiresAckCol) ? null : Long.valueOf(cursor.getLong(requiresAckCol));
                Long deviceTiltAngle = cursor.isNull(deviceTiltAngleCol) ? null : Long.valueOf(cursor.getLong(deviceTiltAngleCol));
                String messageExtra = cursor.isNull(messageExtraCol) ? null : cursor.getString(messageExtraCol);
                Long requestReadReceipt = cursor.isNull(requestReadReceiptCol) ? null : Long.valueOf(cursor.getLong(requestReadReceiptCol));
                String singleRecipients = cursor.isNull(singleRecipientsCol) ? null : cursor.getString(singleRecipientsCol);
                String groupRecipients = cursor.isNull(groupRecipientsCol) ? null : cursor.getString(groupRecipientsCol);
                String callSessionId = cursor.isNull(callSessionIdCol) ? null : cursor.getString(callSessionIdCol);
                Long ackSent = cursor.isNull(ackSentCol) ? null : Long.valueOf(cursor.getLong(ackSentCol));
                String senderNumber = cursor.isNull(senderNumberCol) ? null : cursor.getString(senderNumberCol);
                String impactedUserPhoneNumber = cursor.isNull(impactedUserPhoneNumberCol) ? null : cursor.getString(impactedUserPhoneNumberCol);
                Long impactedGroupId = cursor.isNull(impactedGroupIdCol) ? null : Long.valueOf(cursor.getLong(impactedGroupIdCol));
                int deletedType = cursor.getInt(deletedTypeCol);
                // Same positional order as the other MessageEntity constructions.
                MessageEntity message = new MessageEntity(
                        systemMessageId,
                        refThreadId,
                        refAttachmentId,
                        sub,
                        body,
                        boxType,
                        localDate,
                        serverDate,
                        fallbackUuid,
                        messageType,
                        read,
                        forward,
                        uuid,
                        hidden,
                        voipBoxType,
                        groupAddedUsers,
                        callCount,
                        serverMessageId,
                        emergencyAlertLevel,
                        wasEmergencyAlertAcknowledged,
                        hideReason,
                        bearer,
                        messageSubtype,
                        localizedContent,
                        requiresAck,
                        deviceTiltAngle,
                        messageExtra,
                        requestReadReceipt,
                        singleRecipients,
                        groupRecipients,
                        callSessionId,
                        ackSent,
                        senderNumber,
                        impactedUserPhoneNumber,
                        impactedGroupId,
                        deletedType
                );
                // _id value is written through setRetryCount after construction.
                message.setRetryCount(cursor.isNull(idCol) ? null : Integer.valueOf(cursor.getInt(idCol)));
                readStatus(cursor, message);
                // Returned without related rows.
                resultHolder = message;
            }
            // Return passes through finally, which closes the cursor and releases the query.
            return resultHolder;
        } finally {
            cursor.close();
            // After release the query must not be executed again through this task.
            sqlQuery.release();
        }
    }

    /**
     * Handles type 5: the same transaction-wrapped two-pass read as loadRelatedMessageChecked,
     * building a MessageApiHolder from the first row or returning null, and releasing the query on
     * exit.
     */
    private final Object loadRelatedMessageRow() {
        RoomSQLiteQuery sqlQuery = this.query;
        MessageDao owner = this.owner;
        RoomDatabase database = (RoomDatabase) owner.database;
        // The transaction brackets the cursor and all bulk loaders.
        database.beginTransaction();
        MessageApiHolder holder;
        try {
            // true allows a copied cursor, since the rows are read twice.
            Cursor cursor = DBUtil.query(database, sqlQuery, true);
            try {
                int systemMessageIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "system_message_id");
                int refThreadIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "ref_thread_id");
                int refAttachmentIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "ref_attachment_id");
                int subCol = CursorUtil.getColumnIndexOrThrow(cursor, "sub");
                int bodyCol = CursorUtil.getColumnIndexOrThrow(cursor, "body");
                int boxTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "box_type");
                int localDateCol = CursorUtil.getColumnIndexOrThrow(cursor, "local_date");
                int serverDateCol = CursorUtil.getColumnIndexOrThrow(cursor, "server_date");
                int fallbackUuidCol = CursorUtil.getColumnIndexOrThrow(cursor, "fallback_uuid");
                int messageTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_type");
                int readCol = CursorUtil.getColumnIndexOrThrow(cursor, "read");
                int forwardCol = CursorUtil.getColumnIndexOrThrow(cursor, "forward");
                int uuidCol = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
                int hiddenCol = CursorUtil.getColumnIndexOrThrow(cursor, "hidden");
                int voipBoxTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "voip_box_type");
                int groupAddedUsersCol = CursorUtil.getColumnIndexOrThrow(cursor, "group_added_users");
                int callCountCol = CursorUtil.getColumnIndexOrThrow(cursor, "call_count");
                int serverMessageIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "server_message_id");
                int emergencyAlertLevelCol = CursorUtil.getColumnIndexOrThrow(cursor, "emergency_alert_level");
                int wasEmergencyAlertAcknowledgedCol = CursorUtil.getColumnIndexOrThrow(cursor, "was_emergency_alert_acknowledged");
                int hideReasonCol = CursorUtil.getColumnIndexOrThrow(cursor, "hide_reason");
                int bearerCol = CursorUtil.getColumnIndexOrThrow(cursor, "bearer");
                int messageSubtypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_subtype");
                int localizedContentCol = CursorUtil.getColumnIndexOrThrow(cursor, "localized_content");
                int requiresAckCol = CursorUtil.getColumnIndexOrThrow(cursor, "requires_ack");
                int deviceTiltAngleCol = CursorUtil.getColumnIndexOrThrow(cursor, "device_tilt_angle");
                int messageExtraCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_extra");
                int requestReadReceiptCol = CursorUtil.getColumnIndexOrThrow(cursor, "request_read_receipt");
                int singleRecipientsCol = CursorUtil.getColumnIndexOrThrow(cursor, "single_recipients");
                int groupRecipientsCol = CursorUtil.getColumnIndexOrThrow(cursor, "group_recipients");
                int callSessionIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "call_session_Id");
                int ackSentCol = CursorUtil.getColumnIndexOrThrow(cursor, "ack_sent");
                int senderNumberCol = CursorUtil.getColumnIndexOrThrow(cursor, "sender_number");
                int impactedUserPhoneNumberCol = CursorUtil.getColumnIndexOrThrow(cursor, "impacted_user_phone_number");
                int impactedGroupIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "impacted_group_id");
                int deletedTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "deleted_type");
                int idCol = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                // Attachment ids collected here are passed to loadAttachments.
                androidx.collection.LongSparseArray attachmentsById = new androidx.collection.LongSparseArray();
                androidx.collection.ArrayMap phonesByNumber = new androidx.collection.ArrayMap(0);
                // Values seeded with empty lists in the pass below, unlike the null-valued maps.
                androidx.collection.LongSparseArray membersById = new androidx.collection.LongSparseArray();
                androidx.collection.ArrayMap impactedPhonesByNumber = new androidx.collection.ArrayMap(0);
                androidx.collection.LongSparseArray contactsById = new androidx.collection.LongSparseArray();
                // Gathers keys from every row, although only the first row is turned into a
                // result.
                while (cursor.moveToNext()) {
                    Long refAttachmentId = cursor.isNull(refAttachmentIdCol) ? null : Long.valueOf(cursor.getLong(refAttachmentIdCol));
                    if (refAttachmentId != null) {
                        attachmentsById.put(refAttachmentId.longValue(), null);
                    }
                    String senderNumber = cursor.isNull(senderNumberCol) ? null : cursor.getString(senderNumberCol);
                    if (senderNumber != null) {
                        phonesByNumber.put(senderNumber, null);
                    }
                    Long memberId = cursor.isNull(idCol) ? null : Long.valueOf(cursor.getLong(idCol));
                    // Guard prevents replacing the list of a repeated _id.
                    if (memberId != null && !membersById.containsKey(memberId.longValue())) {
                        membersById.put(memberId.longValue(), new ArrayList<>());
                    }
                    String impactedUserPhoneNumber = cursor.isNull(impactedUserPhoneNumberCol) ? null : cursor.getString(impactedUserPhoneNumberCol);
                    if (impactedUserPhoneNumber != null) {
                        impactedPhonesByNumber.put(impactedUserPhoneNumber, null);
                    }
                    Long impactedGroupId = cursor.isNull(impactedGroupIdCol) ? null : Long.valueOf(cursor.getLong(impactedGroupIdCol));
                    if (impactedGroupId != null) {
                        contactsById.put(impactedGroupId.longValue(), null);
                    }
                }
                // Reset so the later moveToFirst starts the second pass from the top.
                cursor.moveToPosition(-1);
                owner.loadAttachments(attachmentsById);
                owner.loadPhones(phonesByNumber);
                owner.loadMembers(membersById);
                owner.loadPhones(impactedPhonesByNumber);
                // After the contacts load, all five maps are final for the lookups.
                owner.loadContacts(contactsById);
                // An empty result gives null here; keys gathered above are then unused.
                if (cursor.moveToFirst()) {
                    Integer systemMessageId = cursor.isNull(systemMessageIdCol) ? null : Integer.valueOf(cursor.getInt(systemMessageIdCol));
                    Integer refThreadId = cursor.isNull(refThreadIdCol) ? null : Integer.valueOf(cursor.getInt(refThreadIdCol));
                    Integer refAttachmentIdLocal = cursor.isNull(refAttachmentIdCol) ? null : Integer.valueOf(cursor.getInt(refAttachmentIdCol));
                    String sub = cursor.isNull(subCol) ? null : cursor.getString(subCol);
                    String body = cursor.isNull(bodyCol) ? null : cursor.getString(bodyCol);
                    long boxType = cursor.getLong(boxTypeCol);
                    String localDate = cursor.isNull(localDateCol) ? null : cursor.getString(localDateCol);
                    String serverDate = cursor.isNull(serverDateCol) ? null : cursor.getString(serverDateCol);
                    String fallbackUuid = cursor.isNull(fallbackUuidCol) ? null : cursor.getString(fallbackUuidCol);
                    long messageType = cursor.getLong(messageTypeCol);
                    long read = cursor.getLong(readCol);
                    long forward = cursor.getLong(forwardCol);
                    String uuid = cursor.isNull(uuidCol) ? null : cursor.getString(uuidCol);
                    long hidden = cursor.getLong(hiddenCol);
                    Long voipBoxType = cursor.isNull(voipBoxTypeCol) ? null : Long.valueOf(cursor.getLong(voipBoxTypeCol));
                    String groupAddedUsers = cursor.isNull(groupAddedUsersCol) ? null : cursor.getString(groupAddedUsersCol);
                    Integer callCount = cursor.isNull(callCountCol) ? null : Integer.valueOf(cursor.getInt(callCountCol));
                    Long serverMessageId = cursor.isNull(serverMessageIdCol) ? null : Long.valueOf(cursor.getLong(serverMessageIdCol));
                    Long emergencyAlertLevel = cursor.isNull(emergencyAlertLevelCol) ? null : Long.valueOf(cursor.getLong(emergencyAlertLevelCol));
                    Long wasEmergencyAlertAcknowledged = cursor.isNull(wasEmergencyAlertAcknowledgedCol) ? null : Long.valueOf(cursor.getLong(wasEmergencyAlertAcknowledgedCol));
                    Long hideReason = cursor.isNull(hideReasonCol) ? null : Long.valueOf(cursor.getLong(hideReasonCol));
                    Long bearer = cursor.isNull(bearerCol) ? null : Long.valueOf(cursor.getLong(bearerCol));
                    Long messageSubtype = cursor.isNull(messageSubtypeCol) ? null : Long.valueOf(cursor.getLong(messageSubtypeCol));
                    String localizedContent = cursor.isNull(localizedContentCol) ? null : cursor.getString(localizedContentCol);
                    Long requiresAck = cursor.isNull(requiresAckCol) ? null : Long.valueOf(cursor.getLong(requiresAckCol));
                    Long deviceTiltAngle = cursor.isNull(deviceTiltAngleCol) ? null : Long.valueOf(cursor.getLong(deviceTiltAngleCol));
                    String messageExtra = cursor.isNull(messageExtraCol) ? null : cursor.getString(messageExtraCol);
                    Long requestReadReceipt = cursor.isNull(requestReadReceiptCol) ? null : Long.valueOf(cursor.getLong(requestReadReceiptCol));
                    String singleRecipients = cursor.isNull(singleRecipientsCol) ? null : cursor.getString(singleRecipientsCol);
                    String groupRecipients = cursor.isNull(groupRecipientsCol) ? null : cursor.getString(groupRecipientsCol);
                    String callSessionId = cursor.isNull(callSessionIdCol) ? null : cursor.getString(callSessionIdCol);
                    Long ackSent = cursor.isNull(ackSentCol) ? null : Long.valueOf(cursor.getLong(ackSentCol));
                    String senderNumber = cursor.isNull(senderNumberCol) ? null : cursor.getString(senderNumberCol);
                    String impactedUserPhoneNumber = cursor.isNull(impactedUserPhoneNumberCol) ? null : cursor.getString(impactedUserPhoneNumberCol);
                    Long impactedGroupId = cursor.isNull(impactedGroupIdCol) ? null : Long.valueOf(cursor.getLong(impactedGroupIdCol));
                    int deletedType = cursor.getInt(deletedTypeCol);
                    // Argument order must match the entity constructor exactly.
                    MessageEntity message = new MessageEntity(
                            systemMessageId,
                            refThreadId,
                            refAttachmentIdLocal,
                            sub,
                            body,
                            boxType,
                            localDate,
                            serverDate,
                            fallbackUuid,
                            messageType,
                            read,
                            forward,
                            uuid,
                            hidden,
                            voipBoxType,
                            groupAddedUsers,
                            callCount,
                            serverMessageId,
                            emergencyAlertLevel,
                            wasEmergencyAlertAcknowledged,
                            hideReason,
                            bearer,
                            messageSubtype,
                            localizedContent,
                            requiresAck,
                            deviceTiltAngle,
                            messageExtra,
                            requestReadReceipt,
                            singleRecipients,
                            groupRecipients,
                            callSessionId,
                            ackSent,
                            senderNumber,
                            impactedUserPhoneNumber,
                            impactedGroupId,
                            deletedType
                    );
                    // Same _id handling as the other routines.
                    message.setRetryCount(cursor.isNull(idCol) ? null : Integer.valueOf(cursor.getInt(idCol)));
                    readStatus(cursor, message);
                    Long attachmentKey = cursor.isNull(refAttachmentIdCol) ? null : Long.valueOf(cursor.getLong(refAttachmentIdCol));
                    AttachmentEntity attachment = attachmentKey != null ? (AttachmentEntity) attachmentsById.get(attachmentKey.longValue()) : null;
                    String senderKey = cursor.isNull(senderNumberCol) ? null : cursor.getString(senderNumberCol);
                    PhoneWithContact phone = senderKey != null ? (PhoneWithContact) phonesByNumber.get(senderKey) : null;
                    Long memberKey = cursor.isNull(idCol) ? null : Long.valueOf(cursor.getLong(idCol));
                    // The member list comes from the map, or is fresh and empty when _id is NULL.
                    ArrayList members = memberKey != null ? (ArrayList) membersById.get(memberKey.longValue()) : new ArrayList<>();
                    String impactedKey = cursor.isNull(impactedUserPhoneNumberCol) ? null : cursor.getString(impactedUserPhoneNumberCol);
                    PhoneWithContact impactedPhone = impactedKey != null ? (PhoneWithContact) impactedPhonesByNumber.get(impactedKey) : null;
                    Long contactKey = cursor.isNull(impactedGroupIdCol) ? null : Long.valueOf(cursor.getLong(impactedGroupIdCol));
                    ContactEntity contact = contactKey != null ? (ContactEntity) contactsById.get(contactKey.longValue()) : null;
                    // One holder for the first row.
                    holder = new MessageApiHolder(message, attachment, phone, members, impactedPhone, contact);
                } else {
                    holder = null;
                }
                // Committed after the holder exists; returning still runs both finally blocks.
                database.setTransactionSuccessful();
                return holder;
            } finally {
                cursor.close();
                // Query released after the cursor is closed.
                sqlQuery.release();
            }
        } finally {
            // Ends the transaction on every path, successful or not.
            database.endTransaction();
        }
    }

    /**
     * Handles type 6: turns every row, in cursor order, into a plain MessageEntity with no related
     * rows or transaction; an empty result gives an empty list rather than null.
     */
    private final Object loadMessageList() {
        RoomDatabase database = (RoomDatabase) this.owner.database;
        RoomSQLiteQuery sqlQuery = this.query;
        // false: the cursor is read once, front to back.
        Cursor cursor = DBUtil.query(database, sqlQuery, false);
        // Declared outside try so it can be returned after the finally block has run.
        ArrayList list;
        try {
            // The same required column set as the single-row routines.
            int systemMessageIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "system_message_id");
            int refThreadIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "ref_thread_id");
            int refAttachmentIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "ref_attachment_id");
            int subCol = CursorUtil.getColumnIndexOrThrow(cursor, "sub");
            int bodyCol = CursorUtil.getColumnIndexOrThrow(cursor, "body");
            int boxTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "box_type");
            int localDateCol = CursorUtil.getColumnIndexOrThrow(cursor, "local_date");
            int serverDateCol = CursorUtil.getColumnIndexOrThrow(cursor, "server_date");
            int fallbackUuidCol = CursorUtil.getColumnIndexOrThrow(cursor, "fallback_uuid");
            int messageTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_type");
            int readCol = CursorUtil.getColumnIndexOrThrow(cursor, "read");
            int forwardCol = CursorUtil.getColumnIndexOrThrow(cursor, "forward");
            int uuidCol = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            int hiddenCol = CursorUtil.getColumnIndexOrThrow(cursor, "hidden");
            int voipBoxTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "voip_box_type");
            int groupAddedUsersCol = CursorUtil.getColumnIndexOrThrow(cursor, "group_added_users");
            int callCountCol = CursorUtil.getColumnIndexOrThrow(cursor, "call_count");
            int serverMessageIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "server_message_id");
            int emergencyAlertLevelCol = CursorUtil.getColumnIndexOrThrow(cursor, "emergency_alert_level");
            int wasEmergencyAlertAcknowledgedCol = CursorUtil.getColumnIndexOrThrow(cursor, "was_emergency_alert_acknowledged");
            int hideReasonCol = CursorUtil.getColumnIndexOrThrow(cursor, "hide_reason");
            int bearerCol = CursorUtil.getColumnIndexOrThrow(cursor, "bearer");
            int messageSubtypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_subtype");
            int localizedContentCol = CursorUtil.getColumnIndexOrThrow(cursor, "localized_content");
            int requiresAckCol = CursorUtil.getColumnIndexOrThrow(cursor, "requires_ack");
            int deviceTiltAngleCol = CursorUtil.getColumnIndexOrThrow(cursor, "device_tilt_angle");
            int messageExtraCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_extra");
            int requestReadReceiptCol = CursorUtil.getColumnIndexOrThrow(cursor, "request_read_receipt");
            int singleRecipientsCol = CursorUtil.getColumnIndexOrThrow(cursor, "single_recipients");
            int groupRecipientsCol = CursorUtil.getColumnIndexOrThrow(cursor, "group_recipients");
            int callSessionIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "call_session_Id");
            int ackSentCol = CursorUtil.getColumnIndexOrThrow(cursor, "ack_sent");
            int senderNumberCol = CursorUtil.getColumnIndexOrThrow(cursor, "sender_number");
            int impactedUserPhoneNumberCol = CursorUtil.getColumnIndexOrThrow(cursor, "impacted_user_phone_number");
            int impactedGroupIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "impacted_group_id");
            int deletedTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "deleted_type");
            int idCol = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            // getCount sizes the list up front; the cursor starts before the first row, so the
            // loop below visits every row from the beginning.
            list = new ArrayList<>(cursor.getCount());
            // Each iteration decodes one row completely before advancing.
            while (cursor.moveToNext()) {
                // Same null handling as elsewhere: isNull first, then the typed getter.
                Integer systemMessageId = cursor.isNull(systemMessageIdCol) ? null : Integer.valueOf(cursor.getInt(systemMessageIdCol));
                Integer refThreadId = cursor.isNull(refThreadIdCol) ? null : Integer.valueOf(cursor.getInt(refThreadIdCol));
                Integer refAttachmentId = cursor.isNull(refAttachmentIdCol) ? null : Integer.valueOf(cursor.getInt(refAttachmentIdCol));
                String sub = cursor.isNull(subCol) ? null : cursor.getString(subCol);
                String body = cursor.isNull(bodyCol) ? null : cursor.getString(bodyCol);
                long boxType = cursor.getLong(boxTypeCol);
                String localDate = cursor.isNull(localDateCol) ? null : cursor.getString(localDateCol);
                String serverDate = cursor.isNull(serverDateCol) ? null : cursor.getString(serverDateCol);
                String fallbackUuid = cursor.isNull(fallbackUuidCol) ? null : cursor.getString(fallbackUuidCol);
                long messageType = cursor.getLong(messageTypeCol);
                long read = cursor.getLong(readCol);
                long forward = cursor.getLong(forwardCol);
                String uuid = cursor.isNull(uuidCol) ? null : cursor.getString(uuidCol);
                long hidden = cursor.getLong(hiddenCol);
                // Boxing here comes from autoboxing rather than Long.valueOf, giving the same
                // values; the conditional's type is Long, so a NULL column still gives null.
                Long voipBoxType = cursor.isNull(voipBoxTypeCol) ? null : cursor.getLong(voipBoxTypeCol);
                String groupAddedUsers = cursor.isNull(groupAddedUsersCol) ? null : cursor.getString(groupAddedUsersCol);
                // Likewise boxed to Integer by the conditional, with null kept for NULL.
                Integer callCount = cursor.isNull(callCountCol) ? null : cursor.getInt(callCountCol);
                Long serverMessageId = cursor.isNull(serverMessageIdCol) ? null : cursor.getLong(serverMessageIdCol);
                Long emergencyAlertLevel = cursor.isNull(emergencyAlertLevelCol) ? null : cursor.getLong(emergencyAlertLevelCol);
                Long wasEmergencyAlertAcknowledged = cursor.isNull(wasEmergencyAlertAcknowledgedCol) ? null : cursor.getLong(wasEmergencyAlertAcknowledgedCol);
                Long hideReason = cursor.isNull(hideReasonCol) ? null : cursor.getLong(hideReasonCol);
                Long bearer = cursor.isNull(bearerCol) ? null : cursor.getLong(bearerCol);
                Long messageSubtype = cursor.isNull(messageSubtypeCol) ? null : cursor.getLong(messageSubtypeCol);
                String localizedContent = cursor.isNull(localizedContentCol) ? null : cursor.getString(localizedContentCol);
                Long requiresAck = cursor.isNull(requiresAckCol) ? null : cursor.getLong(requiresAckCol);
                Long deviceTiltAngle = cursor.isNull(deviceTiltAngleCol) ? null : cursor.getLong(deviceTiltAngleCol);
                String messageExtra = cursor.isNull(messageExtraCol) ? null : cursor.getString(messageExtraCol);
                Long requestReadReceipt = cursor.isNull(requestReadReceiptCol) ? null : cursor.getLong(requestReadReceiptCol);
                String singleRecipients = cursor.isNull(singleRecipientsCol) ? null : cursor.getString(singleRecipientsCol);
                String groupRecipients = cursor.isNull(groupRecipientsCol) ? null : cursor.getString(groupRecipientsCol);
                String callSessionId = cursor.isNull(callSessionIdCol) ? null : cursor.getString(callSessionIdCol);
                Long ackSent = cursor.isNull(ackSentCol) ? null : cursor.getLong(ackSentCol);
                String senderNumber = cursor.isNull(senderNumberCol) ? null : cursor.getString(senderNumberCol);
                String impactedUserPhoneNumber = cursor.isNull(impactedUserPhoneNumberCol) ? null : cursor.getString(impactedUserPhoneNumberCol);
                Long impactedGroupId = cursor.isNull(impactedGroupIdCol) ? null : cursor.getLong(impactedGroupIdCol);
                // Primitive int, read without a null check.
                int deletedType = cursor.getInt(deletedTypeCol);
                // Positional construction in the same order as the other routines.
                MessageEntity message = new MessageEntity(
                        systemMessageId,
                        refThreadId,
                        refAttachmentId,
                        sub,
                        body,
                        boxType,
                        localDate,
                        serverDate,
                        fallbackUuid,
                        messageType,
                        read,
                        forward,
                        uuid,
                        hidden,
                        voipBoxType,
                        groupAddedUsers,
                        callCount,
                        serverMessageId,
                        emergencyAlertLevel,
                        wasEmergencyAlertAcknowledged,
                        hideReason,
                        bearer,
                        messageSubtype,
                        localizedContent,
                        requiresAck,
                        deviceTiltAngle,
                        messageExtra,
                        requestReadReceipt,
                        singleRecipients,
                        groupRecipients,
                        callSessionId,
                        ackSent,
                        senderNumber,
                        impactedUserPhoneNumber,
                        impactedGroupId,
                        deletedType
                );
                // _id reaches the entity through setRetryCount, as in every routine.
                message.setRetryCount(cursor.isNull(idCol) ? null : Integer.valueOf(cursor.getInt(idCol)));
                // Status is applied per row, so rows differ only where the status column differs.
                readStatus(cursor, message);
                // Appended in cursor order, so the list keeps whatever ordering the SQL imposes.
                list.add(message);
            }
        } finally {
            cursor.close();
            // Released in finally, so an exception while reading still returns the query to the
            // pool.
            sqlQuery.release();
        }
        // Reached only when no exception was thrown; by then the cursor is closed and the query
        // released.
        return list;
    }

    /**
     * Handles type 8 with the same first-row read as loadMessage: a MessageEntity or null, no
     * relations, the query released on exit.
     */
    private final Object loadOptionalMessage() {
        RoomDatabase database = (RoomDatabase) this.owner.database;
        RoomSQLiteQuery sqlQuery = this.query;
        // false: single forward read, no rewind needed.
        Cursor cursor = DBUtil.query(database, sqlQuery, false);
        try {
            // Missing columns throw here before the row is read.
            int systemMessageIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "system_message_id");
            int refThreadIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "ref_thread_id");
            int refAttachmentIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "ref_attachment_id");
            int subCol = CursorUtil.getColumnIndexOrThrow(cursor, "sub");
            int bodyCol = CursorUtil.getColumnIndexOrThrow(cursor, "body");
            int boxTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "box_type");
            int localDateCol = CursorUtil.getColumnIndexOrThrow(cursor, "local_date");
            int serverDateCol = CursorUtil.getColumnIndexOrThrow(cursor, "server_date");
            int fallbackUuidCol = CursorUtil.getColumnIndexOrThrow(cursor, "fallback_uuid");
            int messageTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_type");
            int readCol = CursorUtil.getColumnIndexOrThrow(cursor, "read");
            int forwardCol = CursorUtil.getColumnIndexOrThrow(cursor, "forward");
            int uuidCol = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            int hiddenCol = CursorUtil.getColumnIndexOrThrow(cursor, "hidden");
            int voipBoxTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "voip_box_type");
            int groupAddedUsersCol = CursorUtil.getColumnIndexOrThrow(cursor, "group_added_users");
            int callCountCol = CursorUtil.getColumnIndexOrThrow(cursor, "call_count");
            int serverMessageIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "server_message_id");
            int emergencyAlertLevelCol = CursorUtil.getColumnIndexOrThrow(cursor, "emergency_alert_level");
            int wasEmergencyAlertAcknowledgedCol = CursorUtil.getColumnIndexOrThrow(cursor, "was_emergency_alert_acknowledged");
            int hideReasonCol = CursorUtil.getColumnIndexOrThrow(cursor, "hide_reason");
            int bearerCol = CursorUtil.getColumnIndexOrThrow(cursor, "bearer");
            int messageSubtypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_subtype");
            int localizedContentCol = CursorUtil.getColumnIndexOrThrow(cursor, "localized_content");
            int requiresAckCol = CursorUtil.getColumnIndexOrThrow(cursor, "requires_ack");
            int deviceTiltAngleCol = CursorUtil.getColumnIndexOrThrow(cursor, "device_tilt_angle");
            int messageExtraCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_extra");
            int requestReadReceiptCol = CursorUtil.getColumnIndexOrThrow(cursor, "request_read_receipt");
            int singleRecipientsCol = CursorUtil.getColumnIndexOrThrow(cursor, "single_recipients");
            int groupRecipientsCol = CursorUtil.getColumnIndexOrThrow(cursor, "group_recipients");
            int callSessionIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "call_session_Id");
            int ackSentCol = CursorUtil.getColumnIndexOrThrow(cursor, "ack_sent");
            int senderNumberCol = CursorUtil.getColumnIndexOrThrow(cursor, "sender_number");
            int impactedUserPhoneNumberCol = CursorUtil.getColumnIndexOrThrow(cursor, "impacted_user_phone_number");
            int impactedGroupIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "impacted_group_id");
            int deletedTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "deleted_type");
            int idCol = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            // Positions on the first row if one exists; later rows are ignored.
            boolean moveToFirst = cursor.moveToFirst();
            // Null is the result for an empty cursor.
            Object resultHolder = null;
            if (moveToFirst) {
                Integer systemMessageId = cursor.isNull(systemMessageIdCol) ? null : Integer.valueOf(cursor.getInt(systemMessageIdCol));
                Integer refThreadId = cursor.isNull(refThreadIdCol) ? null : Integer.valueOf(cursor.getInt(refThreadIdCol));
                Integer refAttachmentId = cursor.isNull(refAttachmentIdCol) ? null : Integer.valueOf(cursor.getInt(refAttachmentIdCol));
                String sub = cursor.isNull(subCol) ? null : cursor.getString(subCol);
                String body = cursor.isNull(bodyCol) ? null : cursor.getString(bodyCol);
                long boxType = cursor.getLong(boxTypeCol);
                String localDate = cursor.isNull(localDateCol) ? null : cursor.getString(localDateCol);
                String serverDate = cursor.isNull(serverDateCol) ? null : cursor.getString(serverDateCol);
                String fallbackUuid = cursor.isNull(fallbackUuidCol) ? null : cursor.getString(fallbackUuidCol);
                long messageType = cursor.getLong(messageTypeCol);
                long read = cursor.getLong(readCol);
                long forward = cursor.getLong(forwardCol);
                String uuid = cursor.isNull(uuidCol) ? null : cursor.getString(uuidCol);
                long hidden = cursor.getLong(hiddenCol);
                Long voipBoxType = cursor.isNull(voipBoxTypeCol) ? null : Long.valueOf(cursor.getLong(voipBoxTypeCol));
                String groupAddedUsers = cursor.isNull(groupAddedUsersCol) ? null : cursor.getString(groupAddedUsersCol);
                Integer callCount = cursor.isNull(callCountCol) ? null : Integer.valueOf(cursor.getInt(callCountCol));
                Long serverMessageId = cursor.isNull(serverMessageIdCol) ? null : Long.valueOf(cursor.getLong(serverMessageIdCol));
                Long emergencyAlertLevel = cursor.isNull(emergencyAlertLevelCol) ? null : Long.valueOf(cursor.getLong(emergencyAlertLevelCol));
                Long wasEmergencyAlertAcknowledged = cursor.isNull(wasEmergencyAlertAcknowledgedCol) ? null : Long.valueOf(cursor.getLong(wasEmergencyAlertAcknowledgedCol));
                Long hideReason = cursor.isNull(hideReasonCol) ? null : Long.valueOf(cursor.getLong(hideReasonCol));
                Long bearer = cursor.isNull(bearerCol) ? null : Long.valueOf(cursor.getLong(bearerCol));
                Long messageSubtype = cursor.isNull(messageSubtypeCol) ? null : Long.valueOf(cursor.getLong(messageSubtypeCol));
                String localizedContent = cursor.isNull(localizedContentCol) ? null : cursor.getString(localizedContentCol);
                Long requiresAck = cursor.isNull(requiresAckCol) ? null : Long.valueOf(cursor.getLong(requiresAckCol));
                Long deviceTiltAngle = cursor.isNull(deviceTiltAngleCol) ? null : Long.valueOf(cursor.getLong(deviceTiltAngleCol));
                String messageExtra = cursor.isNull(messageExtraCol) ? null : cursor.getString(messageExtraCol);
                Long requestReadReceipt = cursor.isNull(requestReadReceiptCol) ? null : Long.valueOf(cursor.getLong(requestReadReceiptCol));
                String singleRecipients = cursor.isNull(singleRecipientsCol) ? null : cursor.getString(singleRecipientsCol);
                String groupRecipients = cursor.isNull(groupRecipientsCol) ? null : cursor.getString(groupRecipientsCol);
                String callSessionId = cursor.isNull(callSessionIdCol) ? null : cursor.getString(callSessionIdCol);
                Long ackSent = cursor.isNull(ackSentCol) ? null : Long.valueOf(cursor.getLong(ackSentCol));
                String senderNumber = cursor.isNull(senderNumberCol) ? null : cursor.getString(senderNumberCol);
                String impactedUserPhoneNumber = cursor.isNull(impactedUserPhoneNumberCol) ? null : cursor.getString(impactedUserPhoneNumberCol);
                Long impactedGroupId = cursor.isNull(impactedGroupIdCol) ? null : Long.valueOf(cursor.getLong(impactedGroupIdCol));
                int deletedType = cursor.getInt(deletedTypeCol);
                // Argument order must match the MessageEntity constructor.
                MessageEntity message = new MessageEntity(
                        systemMessageId,
                        refThreadId,
                        refAttachmentId,
                        sub,
                        body,
                        boxType,
                        localDate,
                        serverDate,
                        fallbackUuid,
                        messageType,
                        read,
                        forward,
                        uuid,
                        hidden,
                        voipBoxType,
                        groupAddedUsers,
                        callCount,
                        serverMessageId,
                        emergencyAlertLevel,
                        wasEmergencyAlertAcknowledged,
                        hideReason,
                        bearer,
                        messageSubtype,
                        localizedContent,
                        requiresAck,
                        deviceTiltAngle,
                        messageExtra,
                        requestReadReceipt,
                        singleRecipients,
                        groupRecipients,
                        callSessionId,
                        ackSent,
                        senderNumber,
                        impactedUserPhoneNumber,
                        impactedGroupId,
                        deletedType
                );
                // Sets the value from _id after construction.
                message.setRetryCount(cursor.isNull(idCol) ? null : Integer.valueOf(cursor.getInt(idCol)));
                readStatus(cursor, message);
                // The bare entity is the result, without related rows.
                resultHolder = message;
            }
            // Passes through finally before reaching the caller.
            return resultHolder;
        } finally {
            cursor.close();
            // Returns the query to Room's pool; the task should not be called again.
            sqlQuery.release();
        }
    }

    /**
     * Handles every queryType value not matched in call: the full two-pass, transaction-wrapped
     * read that turns every row, not just the first, into a MessageApiHolder and returns them as a
     * list, empty when there are no rows.
     */
    private final Object loadRelatedMessageList() {
        RoomSQLiteQuery sqlQuery = this.query;
        MessageDao owner = this.owner;
        RoomDatabase database = (RoomDatabase) owner.database;
        // One transaction covers the key scan, the bulk loaders and the building of every holder.
        database.beginTransaction();
        try {
            // true allows a copied cursor, as this routine scans all rows twice.
            Cursor cursor = DBUtil.query(database, sqlQuery, true);
            try {
                int systemMessageIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "system_message_id");
                int refThreadIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "ref_thread_id");
                int refAttachmentIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "ref_attachment_id");
                int subCol = CursorUtil.getColumnIndexOrThrow(cursor, "sub");
                int bodyCol = CursorUtil.getColumnIndexOrThrow(cursor, "body");
                int boxTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "box_type");
                int localDateCol = CursorUtil.getColumnIndexOrThrow(cursor, "local_date");
                int serverDateCol = CursorUtil.getColumnIndexOrThrow(cursor, "server_date");
                int fallbackUuidCol = CursorUtil.getColumnIndexOrThrow(cursor, "fallback_uuid");
                int messageTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_type");
                int readCol = CursorUtil.getColumnIndexOrThrow(cursor, "read");
                int forwardCol = CursorUtil.getColumnIndexOrThrow(cursor, "forward");
                int uuidCol = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
                int hiddenCol = CursorUtil.getColumnIndexOrThrow(cursor, "hidden");
                int voipBoxTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "voip_box_type");
                int groupAddedUsersCol = CursorUtil.getColumnIndexOrThrow(cursor, "group_added_users");
                int callCountCol = CursorUtil.getColumnIndexOrThrow(cursor, "call_count");
                int serverMessageIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "server_message_id");
                int emergencyAlertLevelCol = CursorUtil.getColumnIndexOrThrow(cursor, "emergency_alert_level");
                int wasEmergencyAlertAcknowledgedCol = CursorUtil.getColumnIndexOrThrow(cursor, "was_emergency_alert_acknowledged");
                int hideReasonCol = CursorUtil.getColumnIndexOrThrow(cursor, "hide_reason");
                int bearerCol = CursorUtil.getColumnIndexOrThrow(cursor, "bearer");
                int messageSubtypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_subtype");
                int localizedContentCol = CursorUtil.getColumnIndexOrThrow(cursor, "localized_content");
                int requiresAckCol = CursorUtil.getColumnIndexOrThrow(cursor, "requires_ack");
                int deviceTiltAngleCol = CursorUtil.getColumnIndexOrThrow(cursor, "device_tilt_angle");
                int messageExtraCol = CursorUtil.getColumnIndexOrThrow(cursor, "message_extra");
                int requestReadReceiptCol = CursorUtil.getColumnIndexOrThrow(cursor, "request_read_receipt");
                int singleRecipientsCol = CursorUtil.getColumnIndexOrThrow(cursor, "single_recipients");
                int groupRecipientsCol = CursorUtil.getColumnIndexOrThrow(cursor, "group_recipients");
                int callSessionIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "call_session_Id");
                int ackSentCol = CursorUtil.getColumnIndexOrThrow(cursor, "ack_sent");
                int senderNumberCol = CursorUtil.getColumnIndexOrThrow(cursor, "sender_number");
                int impactedUserPhoneNumberCol = CursorUtil.getColumnIndexOrThrow(cursor, "impacted_user_phone_number");
                int impactedGroupIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "impacted_group_id");
                int deletedTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "deleted_type");
                int idCol = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                // Same five key maps as the single-row relation routines, shared by all rows of
                // the result.
                androidx.collection.LongSparseArray attachmentsById = new androidx.collection.LongSparseArray();
                androidx.collection.ArrayMap phonesByNumber = new androidx.collection.ArrayMap(0);
                // Seeded with lists per distinct _id, so rows sharing an _id share one list
                // object.
                androidx.collection.LongSparseArray membersById = new androidx.collection.LongSparseArray();
                androidx.collection.ArrayMap impactedPhonesByNumber = new androidx.collection.ArrayMap(0);
                androidx.collection.LongSparseArray contactsById = new androidx.collection.LongSparseArray();
                // First pass over every row, gathering keys only.
                while (cursor.moveToNext()) {
                    Long refAttachmentId = cursor.isNull(refAttachmentIdCol) ? null : Long.valueOf(cursor.getLong(refAttachmentIdCol));
                    if (refAttachmentId != null) {
                        attachmentsById.put(refAttachmentId.longValue(), null);
                    }
                    String senderNumber = cursor.isNull(senderNumberCol) ? null : cursor.getString(senderNumberCol);
                    if (senderNumber != null) {
                        phonesByNumber.put(senderNumber, null);
                    }
                    Long memberId = cursor.isNull(idCol) ? null : Long.valueOf(cursor.getLong(idCol));
                    // A repeated _id keeps its first list.
                    if (memberId != null && !membersById.containsKey(memberId.longValue())) {
                        membersById.put(memberId.longValue(), new ArrayList<>());
                    }
                    String impactedUserPhoneNumber = cursor.isNull(impactedUserPhoneNumberCol) ? null : cursor.getString(impactedUserPhoneNumberCol);
                    if (impactedUserPhoneNumber != null) {
                        impactedPhonesByNumber.put(impactedUserPhoneNumber, null);
                    }
                    Long impactedGroupId = cursor.isNull(impactedGroupIdCol) ? null : Long.valueOf(cursor.getLong(impactedGroupIdCol));
                    if (impactedGroupId != null) {
                        contactsById.put(impactedGroupId.longValue(), null);
                    }
                }
                // Rewinds to before the first row; here the second pass uses moveToNext, so this
                // reset is what makes it start at row one.
                cursor.moveToPosition(-1);
                // Bulk loads happen once for the whole result rather than per row.
                owner.loadAttachments(attachmentsById);
                owner.loadPhones(phonesByNumber);
                owner.loadMembers(membersById);
                // Impacted numbers are resolved in their own map, separate from senders.
                owner.loadPhones(impactedPhonesByNumber);
                owner.loadContacts(contactsById);
                // Sized from getCount while the cursor sits before the first row.
                ArrayList list = new ArrayList<>(cursor.getCount());
                // Second pass: every row becomes a holder, in cursor order.
                while (cursor.moveToNext()) {
                    Integer systemMessageId = cursor.isNull(systemMessageIdCol) ? null : Integer.valueOf(cursor.getInt(systemMessageIdCol));
                    Integer refThreadId = cursor.isNull(refThreadIdCol) ? null : Integer.valueOf(cursor.getInt(refThreadIdCol));
                    // Integer copy for the entity; the long key for the lookup is read separately
                    // below.
                    Integer refAttachmentIdLocal = cursor.isNull(refAttachmentIdCol) ? null : Integer.valueOf(cursor.getInt(refAttachmentIdCol));
                    String sub = cursor.isNull(subCol) ? null : cursor.getString(subCol);
                    String body = cursor.isNull(bodyCol) ? null : cursor.getString(bodyCol);
                    long boxType = cursor.getLong(boxTypeCol);
                    String localDate = cursor.isNull(localDateCol) ? null : cursor.getString(localDateCol);
                    String serverDate = cursor.isNull(serverDateCol) ? null : cursor.getString(serverDateCol);
                    String fallbackUuid = cursor.isNull(fallbackUuidCol) ? null : cursor.getString(fallbackUuidCol);
                    long messageType = cursor.getLong(messageTypeCol);
                    long read = cursor.getLong(readCol);
                    long forward = cursor.getLong(forwardCol);
                    String uuid = cursor.isNull(uuidCol) ? null : cursor.getString(uuidCol);
                    long hidden = cursor.getLong(hiddenCol);
                    Long voipBoxType = cursor.isNull(voipBoxTypeCol) ? null : Long.valueOf(cursor.getLong(voipBoxTypeCol));
                    String groupAddedUsers = cursor.isNull(groupAddedUsersCol) ? null : cursor.getString(groupAddedUsersCol);
                    Integer callCount = cursor.isNull(callCountCol) ? null : Integer.valueOf(cursor.getInt(callCountCol));
                    Long serverMessageId = cursor.isNull(serverMessageIdCol) ? null : Long.valueOf(cursor.getLong(serverMessageIdCol));
                    Long emergencyAlertLevel = cursor.isNull(emergencyAlertLevelCol) ? null : Long.valueOf(cursor.getLong(emergencyAlertLevelCol));
                    Long wasEmergencyAlertAcknowledged = cursor.isNull(wasEmergencyAlertAcknowledgedCol) ? null : Long.valueOf(cursor.getLong(wasEmergencyAlertAcknowledgedCol));
                    Long hideReason = cursor.isNull(hideReasonCol) ? null : Long.valueOf(cursor.getLong(hideReasonCol));
                    Long bearer = cursor.isNull(bearerCol) ? null : Long.valueOf(cursor.getLong(bearerCol));
                    Long messageSubtype = cursor.isNull(messageSubtypeCol) ? null : Long.valueOf(cursor.getLong(messageSubtypeCol));
                    String localizedContent = cursor.isNull(localizedContentCol) ? null : cursor.getString(localizedContentCol);
                    Long requiresAck = cursor.isNull(requiresAckCol) ? null : Long.valueOf(cursor.getLong(requiresAckCol));
                    Long deviceTiltAngle = cursor.isNull(deviceTiltAngleCol) ? null : Long.valueOf(cursor.getLong(deviceTiltAngleCol));
                    String messageExtra = cursor.isNull(messageExtraCol) ? null : cursor.getString(messageExtraCol);
                    Long requestReadReceipt = cursor.isNull(requestReadReceiptCol) ? null : Long.valueOf(cursor.getLong(requestReadReceiptCol));
                    String singleRecipients = cursor.isNull(singleRecipientsCol) ? null : cursor.getString(singleRecipientsCol);
                    String groupRecipients = cursor.isNull(groupRecipientsCol) ? null : cursor.getString(groupRecipientsCol);
                    String callSessionId = cursor.isNull(callSessionIdCol) ? null : cursor.getString(callSessionIdCol);
                    Long ackSent = cursor.isNull(ackSentCol) ? null : Long.valueOf(cursor.getLong(ackSentCol));
                    String senderNumber = cursor.isNull(senderNumberCol) ? null : cursor.getString(senderNumberCol);
                    String impactedUserPhoneNumber = cursor.isNull(impactedUserPhoneNumberCol) ? null : cursor.getString(impactedUserPhoneNumberCol);
                    Long impactedGroupId = cursor.isNull(impactedGroupIdCol) ? null : Long.valueOf(cursor.getLong(impactedGroupIdCol));
                    int deletedType = cursor.getInt(deletedTypeCol);
                    // Positional arguments in constructor order.
                    MessageEntity message = new MessageEntity(
                            systemMessageId,
                            refThreadId,
                            refAttachmentIdLocal,
                            sub,
                            body,
                            boxType,
                            localDate,
                            serverDate,
                            fallbackUuid,
                            messageType,
                            read,
                            forward,
                            uuid,
                            hidden,
                            voipBoxType,
                            groupAddedUsers,
                            callCount,
                            serverMessageId,
                            emergencyAlertLevel,
                            wasEmergencyAlertAcknowledged,
                            hideReason,
                            bearer,
                            messageSubtype,
                            localizedContent,
                            requiresAck,
                            deviceTiltAngle,
                            messageExtra,
                            requestReadReceipt,
                            singleRecipients,
                            groupRecipients,
                            callSessionId,
                            ackSent,
                            senderNumber,
                            impactedUserPhoneNumber,
                            impactedGroupId,
                            deletedType
                    );
                    // _id through setRetryCount, then status when the column exists.
                    message.setRetryCount(cursor.isNull(idCol) ? null : Integer.valueOf(cursor.getInt(idCol)));
                    readStatus(cursor, message);
                    // Rows with the same ref_attachment_id receive the same attachment object from
                    // the map.
                    Long attachmentKey = cursor.isNull(refAttachmentIdCol) ? null : Long.valueOf(cursor.getLong(refAttachmentIdCol));
                    AttachmentEntity attachment = attachmentKey != null ? (AttachmentEntity) attachmentsById.get(attachmentKey.longValue()) : null;
                    String senderKey = cursor.isNull(senderNumberCol) ? null : cursor.getString(senderNumberCol);
                    PhoneWithContact phone = senderKey != null ? (PhoneWithContact) phonesByNumber.get(senderKey) : null;
                    Long memberKey = cursor.isNull(idCol) ? null : Long.valueOf(cursor.getLong(idCol));
                    // Rows sharing an _id share one member list; a NULL _id gets its own fresh
                    // empty list.
                    ArrayList members = memberKey != null ? (ArrayList) membersById.get(memberKey.longValue()) : new ArrayList<>();
                    String impactedKey = cursor.isNull(impactedUserPhoneNumberCol) ? null : cursor.getString(impactedUserPhoneNumberCol);
                    PhoneWithContact impactedPhone = impactedKey != null ? (PhoneWithContact) impactedPhonesByNumber.get(impactedKey) : null;
                    Long contactKey = cursor.isNull(impactedGroupIdCol) ? null : Long.valueOf(cursor.getLong(impactedGroupIdCol));
                    ContactEntity contact = contactKey != null ? (ContactEntity) contactsById.get(contactKey.longValue()) : null;
                    // One holder per row, appended in cursor order.
                    list.add(new MessageApiHolder(message, attachment, phone, members, impactedPhone, contact));
                }
                // Committed only after every row has been built; an exception on any row leaves
                // the transaction unmarked.
                database.setTransactionSuccessful();
                // Return passes through both finally blocks: cursor closed and query released,
                // then the transaction ended.
                return list;
            } finally {
                cursor.close();
                // Released after the cursor closes.
                sqlQuery.release();
            }
        } finally {
            // Always ends the transaction, even after a failure in the loaders.
            database.endTransaction();
        }
    }

    /**
     * Dispatches on queryType and returns the routine's result as a raw Object; types 3, 7, 9 and
     * 10 are read inline here instead of in a helper. Each branch closes its cursor before
     * returning, and all but 0 and 10 also release the query.
     */
    @Override
    public final Object call() {
        int i = queryType;
        switch (i) {
            // Relation read of the first row; the query stays unreleased.
            case 0: {
                return this.loadRelatedMessage();
            }
            // Plain first-row read with no related rows.
            case 1: {
                return this.loadMessage();
            }
            // Relation read of the first row, releasing the query.
            case 2: {
                return this.loadRelatedMessageChecked();
            }
            case 3: {
                // Reads the id-pair list without a transaction and by column position, so the
                // SELECT must put the two text columns first and the id third.
                RoomDatabase database = (RoomDatabase) this.owner.database;
                RoomSQLiteQuery q = this.query;
                // false: one forward pass.
                Cursor cursor = DBUtil.query(database, q, false);
                try {
                    // Capacity from getCount; an empty result returns an empty list.
                    ArrayList list = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Column 0 is nullable text.
                        String firstColumn = cursor.isNull(0) ? null : cursor.getString(0);
                        // Same null check as the line above, with the ternary written the other
                        // way round.
                        String secondColumn = !cursor.isNull(1) ? cursor.getString(1) : null;
                        // Column 2 is read without a null check into a primitive long.
                        long id = cursor.getLong(2);
                        // The id moves from the third column to the first constructor argument.
                        // Example: a row ("a", NULL, 42) becomes MsgIdAndSender(42, "a", null).
                        list.add(new MsgIdAndSender(id, firstColumn, secondColumn));
                    }
                    return (ArrayList) list;
                } finally {
                    cursor.close();
                    // Released after the cursor closes.
                    q.release();
                }
            }
            // First-row read through loadMessageRow.
            case 4: {
                return this.loadMessageRow();
            }
            // First-row relation read through loadRelatedMessageRow.
            case 5: {
                return this.loadRelatedMessageRow();
            }
            // Every row as a plain MessageEntity.
            case 6: {
                return this.loadMessageList();
            }
            case 7: {
                // Reads a single Integer from column 0 of the first row, without a transaction.
                RoomDatabase database = (RoomDatabase) this.owner.database;
                RoomSQLiteQuery q = this.query;
                Cursor cursor = DBUtil.query(database, q, false);
                try {
                    // Null both for an empty result and for a NULL first column, so callers cannot
                    // tell the two apart; a single row holding 3 gives Integer 3.
                    return (Integer) ((cursor.moveToFirst() && !cursor.isNull(0)) ? Integer.valueOf(cursor.getInt(0)) : null);
                } finally {
                    cursor.close();
                    // Released in finally, after the cursor closes.
                    q.release();
                }
            }
            // First-row read through loadOptionalMessage.
            case 8: {
                return this.loadOptionalMessage();
            }
            // Same pattern as type 7 but reads column 0 with getLong into a Long.
            case 9: {
                RoomDatabase database = (RoomDatabase) this.owner.database;
                RoomSQLiteQuery q = this.query;
                Cursor cursor = DBUtil.query(database, q, false);
                try {
                    // Null for no rows or a NULL value; a stored 42 gives Long 42.
                    return (Long) ((cursor.moveToFirst() && !cursor.isNull(0)) ? Long.valueOf(cursor.getLong(0)) : null);
                } finally {
                    cursor.close();
                    q.release();
                }
            }
            // Reads the first row of an attachment query into an AttachmentEntity, without a
            // transaction.
            case 10: {
                RoomDatabase database = (RoomDatabase) this.owner.database;
                RoomSQLiteQuery q = this.query;
                // false: one forward read.
                Cursor cursor = DBUtil.query(database, q, false);
                try {
                    // All thirteen attachment columns are looked up by name; the lookups throw if
                    // the query does not select every one of them.
                    int serverIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "server_id");
                    int typeCol = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    int transferTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "transfer_type");
                    int attachmentMimeTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "attachment_mime_type");
                    int originalPathCol = CursorUtil.getColumnIndexOrThrow(cursor, "original_path");
                    int thumbnailPathCol = CursorUtil.getColumnIndexOrThrow(cursor, "thumbnail_path");
                    int attachmentSizeCol = CursorUtil.getColumnIndexOrThrow(cursor, "attachment_size");
                    int bytesTransferredCol = CursorUtil.getColumnIndexOrThrow(cursor, "bytes_transfered");
                    int attachmentStatusCol = CursorUtil.getColumnIndexOrThrow(cursor, "attachment_status");
                    int extraCol = CursorUtil.getColumnIndexOrThrow(cursor, "extra");
                    int attachmentRemovedReasonCol = CursorUtil.getColumnIndexOrThrow(cursor, "attachment_removed_reason");
                    int requestIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "request_id");
                    int attachmentIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "attachment_id");

                    // Only the first row is used; with no rows the method returns null.
                    if (cursor.moveToFirst()) {
                        String serverId = cursor.isNull(serverIdCol) ? null : cursor.getString(serverIdCol);
                        // type, transfer_type, attachment_size, bytes_transfered,
                        // attachment_status and attachment_removed_reason are read as primitive
                        // longs without null checks.
                        long type = cursor.getLong(typeCol);
                        long transferType = cursor.getLong(transferTypeCol);
                        String attachmentMimeType = cursor.isNull(attachmentMimeTypeCol) ? null : cursor.getString(attachmentMimeTypeCol);
                        String originalPath = cursor.isNull(originalPathCol) ? null : cursor.getString(originalPathCol);
                        String thumbnailPath = cursor.isNull(thumbnailPathCol) ? null : cursor.getString(thumbnailPathCol);
                        long attachmentSize = cursor.getLong(attachmentSizeCol);
                        long bytesTransferred = cursor.getLong(bytesTransferredCol);
                        long attachmentStatus = cursor.getLong(attachmentStatusCol);
                        String extra = cursor.isNull(extraCol) ? null : cursor.getString(extraCol);
                        long attachmentRemovedReason = cursor.getLong(attachmentRemovedReasonCol);
                        // request_id is the last constructor argument.
                        String requestId = cursor.isNull(requestIdCol) ? null : cursor.getString(requestIdCol);

                        // Positional construction; the order must follow the AttachmentEntity
                        // constructor.
                        AttachmentEntity attachment = new AttachmentEntity(
                                serverId,
                                type,
                                transferType,
                                attachmentMimeType,
                                originalPath,
                                thumbnailPath,
                                attachmentSize,
                                bytesTransferred,
                                attachmentStatus,
                                extra,
                                attachmentRemovedReason,
                                requestId
                        );
                        // attachment_id is not a constructor argument; its int value, or null when
                        // NULL, goes to setSortOrder after construction.
                        attachment.setSortOrder(cursor.isNull(attachmentIdCol) ? null : cursor.getInt(attachmentIdCol));
                        // Returned from inside try, so the cursor is closed first.
                        return attachment;
                    }
                    // No rows: null result.
                    return null;
                } finally {
                    // Only the cursor is closed; the query for this type is not released in call.
                    cursor.close();
                }
            }
            // Any value not listed above, including negatives and values above 10, takes the
            // list-of-holders route.
            default: {
                return this.loadRelatedMessageList();
            }
        }
    }

    /**
     * Runs only when the garbage collector reclaims the task, so for types 0 and 10 the query goes
     * back to Room's pool at that point rather than when call returns.
     */
    @Override
    public void finalize() throws Throwable {
        // These query types do not release their query after reading, so it is released here.
        switch (queryType) {
            // Type 0's routine closes its cursor but keeps the query.
            case 0: {
                this.query.release();
                return;
            }
            // Type 10's inline branch likewise keeps the query.
            case 10: {
                this.query.release();
                return;
            }
            // Every other type already released the query in call, so releasing it here as well
            // would release the same query a second time; only the superclass finalizer runs.
            default:
                super.finalize();
                return;
        }
    }

    /**
     * messages.status (added by SchemaCallback.addMessagingColumns) into the entity; left at its
     * default when the column is absent or null.
     */
    static void readStatus(android.database.Cursor cursor, MessageEntity message) {
        // getColumnIndex, unlike the OrThrow lookups used elsewhere, returns -1 for a missing
        // column instead of throwing, which is how the absent case is detected.
        int statusCol = CursorUtil.getColumnIndex(cursor, "status");
        // Both checks are needed: -1 means the column was not selected, and isNull covers a
        // selected but empty value.
        if (statusCol != -1 && !cursor.isNull(statusCol)) {
            // Stored as a long; every caller runs this after setRetryCount, so status is the last
            // field set before the entity is returned or wrapped.
            message.setStatus(cursor.getLong(statusCol));
        }
    }
}

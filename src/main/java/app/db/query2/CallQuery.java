/*
 * Runs one prepared Room query when called and turns the resulting cursor into entity objects,
 * with kind choosing the mapping: kind 0 builds a list with one VoipSessionEntity per row, and
 * every other kind builds a MessageEntity from the first row only. Each branch looks up its column
 * positions by name before reading, copies each column into Java values, and closes the cursor and
 * releases the query in a finally block, so a CallQuery instance serves a single call.
 */
package app.db.query2;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import app.data.entity.MessageEntity;
import app.data.entity.VoipSessionEntity;
import androidx.room.util.CursorUtil;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

// Kind 0 loads every VoIP session row; any other kind loads the first message row or null.
public final class CallQuery implements Callable {
    /**
     * Fixed at construction; call() only tests for 0, so values such as 1, 2 or -1 all take the
     * message branch.
     */
    public final int kind;
    /**
     * Only its db field is used here, cast to RoomDatabase in each branch; a db that is not a
     * RoomDatabase fails with ClassCastException when call() runs, not at construction.
     */
    public final FlowHolder database;
    /**
     * Owned by this callable from construction: both branches release it in finally once the
     * cursor has been opened, whether they return normally or throw.
     */
    public final RoomSQLiteQuery query;

    /**
     * Only stores the three references; nothing touches the database until call() runs, so the
     * query executes on whichever thread invokes call().
     */
    public CallQuery(FlowHolder database, RoomSQLiteQuery sqlQuery, int i) {
        this.kind = i;
        this.database = database;
        this.query = sqlQuery;
    }

    @Override
    public final Object call() {
        ArrayList sessions;
        MessageEntity messageEntity;
        switch (kind) {
            case 0:
                RoomDatabase roomDatabase = (RoomDatabase) database.db;
                // The false flag tells Room not to copy the cursor into memory first, so rows are
                // read from the live cursor, which therefore has to stay open until the loop ends.
                Cursor cursor = DBUtil.query(roomDatabase, query, false);
                try {
                    // Every index is resolved once by column name, before any row is read, so the
                    // loop below reads by position and does not depend on the column order in the
                    // SQL.
                    int columnIndex = CursorUtil.getColumnIndex(cursor, "voip_session_id");
                    int columnIndex2 = CursorUtil.getColumnIndex(cursor, "session_id");
                    int columnIndex3 = CursorUtil.getColumnIndex(cursor, "session_type");
                    int columnIndex4 = CursorUtil.getColumnIndex(cursor, "session_media_type");
                    int columnIndex5 = CursorUtil.getColumnIndex(cursor, "local_ip");
                    int columnIndex6 = CursorUtil.getColumnIndex(cursor, "local_port");
                    int columnIndex7 = CursorUtil.getColumnIndex(cursor, "remote_ip");
                    int columnIndex8 = CursorUtil.getColumnIndex(cursor, "remote_port");
                    int columnIndex9 = CursorUtil.getColumnIndex(cursor, "sw_to");
                    int columnIndex10 = CursorUtil.getColumnIndex(cursor, "sw_out");
                    int columnIndex11 = CursorUtil.getColumnIndex(cursor, "ref_message_id");
                    int columnIndex12 = CursorUtil.getColumnIndex(cursor, "ref_thread_id");
                    int columnIndex13 = CursorUtil.getColumnIndex(cursor, "read");
                    int columnIndex14 = CursorUtil.getColumnIndex(cursor, "creation_call_time");
                    int columnIndex15 = CursorUtil.getColumnIndex(cursor, "receive_call_time");
                    int columnIndex16 = CursorUtil.getColumnIndex(cursor, "start_call_time");
                    int columnIndex17 = CursorUtil.getColumnIndex(cursor, "end_call_time");
                    int columnIndex18 = CursorUtil.getColumnIndex(cursor, "end_call_status");
                    int columnIndex19 = CursorUtil.getColumnIndex(cursor, "sessionGroupId");
                    int columnIndex20 = CursorUtil.getColumnIndex(cursor, "ref_server_message_id");
                    int columnIndex21 = CursorUtil.getColumnIndex(cursor, "caller");
                    int columnIndex22 = CursorUtil.getColumnIndex(cursor, "progress_state");
                    int columnIndex23 = CursorUtil.getColumnIndex(cursor, "is_forwarded");
                    int columnIndex24 = CursorUtil.getColumnIndex(cursor, "forwarded_from");
                    int columnIndex25 = CursorUtil.getColumnIndex(cursor, "forwarded_name");
                    int columnIndex26 = CursorUtil.getColumnIndex(cursor, "video_capture_source");
                    int columnIndex27 = CursorUtil.getColumnIndex(cursor, "call_transferred_from");
                    int columnIndex28 = CursorUtil.getColumnIndex(cursor, "broadcast_call");
                    // Sized from the row count up front so adding each row does not grow the
                    // array; an empty result still returns this empty list, not null.
                    sessions = new ArrayList<>(cursor.getCount());
                    // A fresh cursor sits before the first row, so moveToNext visits row one first
                    // and then every row in order, returning false after the last.
                    while (cursor.moveToNext()) {
                        // The isNull test keeps a SQL NULL as a Java null instead of asking getInt
                        // to produce a number for it; every nullable column below follows the same
                        // pattern.
                        Integer voipSessionId = cursor.isNull(columnIndex) ? null : cursor.getInt(columnIndex);
                        String sessionId = cursor.isNull(columnIndex2) ? null : cursor.getString(columnIndex2);
                        Long sessionType = cursor.isNull(columnIndex3) ? null : cursor.getLong(columnIndex3);
                        Long sessionMediaType = cursor.isNull(columnIndex4) ? null : cursor.getLong(columnIndex4);
                        String localIp = cursor.isNull(columnIndex5) ? null : cursor.getString(columnIndex5);
                        String localPort = cursor.isNull(columnIndex6) ? null : cursor.getString(columnIndex6);
                        String remoteIp = cursor.isNull(columnIndex7) ? null : cursor.getString(columnIndex7);
                        String remotePort = cursor.isNull(columnIndex8) ? null : cursor.getString(columnIndex8);
                        String swTo = cursor.isNull(columnIndex9) ? null : cursor.getString(columnIndex9);
                        String swOut = cursor.isNull(columnIndex10) ? null : cursor.getString(columnIndex10);
                        Integer refMessageId = cursor.isNull(columnIndex11) ? null : cursor.getInt(columnIndex11);
                        Integer refThreadId = cursor.isNull(columnIndex12) ? null : cursor.getInt(columnIndex12);
                        // read, like isForwarded and broadcastCall further down, goes straight
                        // into a primitive long with no isNull check, so the entity receives a
                        // plain number for these three columns.
                        long read = cursor.getLong(columnIndex13);
                        String creationCallTime = cursor.isNull(columnIndex14) ? null : cursor.getString(columnIndex14);
                        String receiveCallTime = cursor.isNull(columnIndex15) ? null : cursor.getString(columnIndex15);
                        String startCallTime = cursor.isNull(columnIndex16) ? null : cursor.getString(columnIndex16);
                        String endCallTime = cursor.isNull(columnIndex17) ? null : cursor.getString(columnIndex17);
                        Long endCallStatus = cursor.isNull(columnIndex18) ? null : cursor.getLong(columnIndex18);
                        String sessionGroupId = cursor.isNull(columnIndex19) ? null : cursor.getString(columnIndex19);
                        String refServerMessageId = cursor.isNull(columnIndex20) ? null : cursor.getString(columnIndex20);
                        String caller = cursor.isNull(columnIndex21) ? null : cursor.getString(columnIndex21);
                        Long progressState = cursor.isNull(columnIndex22) ? null : cursor.getLong(columnIndex22);
                        long isForwarded = cursor.getLong(columnIndex23);
                        String forwardedFrom = cursor.isNull(columnIndex24) ? null : cursor.getString(columnIndex24);
                        String forwardedName = cursor.isNull(columnIndex25) ? null : cursor.getString(columnIndex25);
                        Long videoCaptureSource = cursor.isNull(columnIndex26) ? null : cursor.getLong(columnIndex26);
                        String callTransferredFrom = cursor.isNull(columnIndex27) ? null : cursor.getString(columnIndex27);
                        long broadcastCall = cursor.getLong(columnIndex28);
                        // Arguments are positional: the 28 values must stay in the order of
                        // VoipSessionEntity's constructor parameters, and many neighbours share a
                        // type (runs of Strings or Longs), so a swap would still compile and
                        // silently put data in the wrong field.
                        sessions.add(new VoipSessionEntity(voipSessionId, sessionId, sessionType, sessionMediaType, localIp, localPort, remoteIp, remotePort, swTo, swOut, refMessageId, refThreadId, read, creationCallTime, receiveCallTime, startCallTime, endCallTime, endCallStatus, sessionGroupId, refServerMessageId, caller, progressState, isForwarded, forwardedFrom, forwardedName, videoCaptureSource, callTransferredFrom, broadcastCall));
                    }
                    // Returning inside try still runs the finally block; the list only holds
                    // values already copied out of the cursor, so it stays usable after the cursor
                    // is closed.
                    return sessions;
                } finally {
                    cursor.close();
                    // release hands the RoomSQLiteQuery back to Room's shared pool for reuse, so
                    // this object must not run or read the query afterwards; a second call() would
                    // use a query it no longer owns.
                    query.release();
                }
            // Takes every kind other than 0 with the same database and query fields, so the SQL in
            // query must select the message columns for this mapping to find them.
            default:
                RoomDatabase roomDatabase1 = (RoomDatabase) this.database.db;
                Cursor cursor1 = DBUtil.query(roomDatabase1, this.query, false);
                try {
                    // Resolved by name like the session columns; _id, looked up last, is read
                    // separately after the entity is built.
                    int columnIndex29 = CursorUtil.getColumnIndex(cursor1, "system_message_id");
                    int columnIndex30 = CursorUtil.getColumnIndex(cursor1, "ref_thread_id");
                    int columnIndex31 = CursorUtil.getColumnIndex(cursor1, "ref_attachment_id");
                    int columnIndex32 = CursorUtil.getColumnIndex(cursor1, "sub");
                    int columnIndex33 = CursorUtil.getColumnIndex(cursor1, "body");
                    int columnIndex34 = CursorUtil.getColumnIndex(cursor1, "box_type");
                    int columnIndex35 = CursorUtil.getColumnIndex(cursor1, "local_date");
                    int columnIndex36 = CursorUtil.getColumnIndex(cursor1, "server_date");
                    int columnIndex37 = CursorUtil.getColumnIndex(cursor1, "fallback_uuid");
                    int columnIndex38 = CursorUtil.getColumnIndex(cursor1, "message_type");
                    int columnIndex39 = CursorUtil.getColumnIndex(cursor1, "read");
                    int columnIndex40 = CursorUtil.getColumnIndex(cursor1, "forward");
                    int columnIndex41 = CursorUtil.getColumnIndex(cursor1, "uuid");
                    int columnIndex42 = CursorUtil.getColumnIndex(cursor1, "hidden");
                    int columnIndex43 = CursorUtil.getColumnIndex(cursor1, "voip_box_type");
                    int columnIndex44 = CursorUtil.getColumnIndex(cursor1, "group_added_users");
                    int columnIndex45 = CursorUtil.getColumnIndex(cursor1, "call_count");
                    int columnIndex46 = CursorUtil.getColumnIndex(cursor1, "server_message_id");
                    int columnIndex47 = CursorUtil.getColumnIndex(cursor1, "emergency_alert_level");
                    int columnIndex48 = CursorUtil.getColumnIndex(cursor1, "was_emergency_alert_acknowledged");
                    int columnIndex49 = CursorUtil.getColumnIndex(cursor1, "hide_reason");
                    int columnIndex50 = CursorUtil.getColumnIndex(cursor1, "bearer");
                    int columnIndex51 = CursorUtil.getColumnIndex(cursor1, "message_subtype");
                    int columnIndex52 = CursorUtil.getColumnIndex(cursor1, "localized_content");
                    int columnIndex53 = CursorUtil.getColumnIndex(cursor1, "requires_ack");
                    int columnIndex54 = CursorUtil.getColumnIndex(cursor1, "device_tilt_angle");
                    int columnIndex55 = CursorUtil.getColumnIndex(cursor1, "message_extra");
                    int columnIndex56 = CursorUtil.getColumnIndex(cursor1, "request_read_receipt");
                    int columnIndex57 = CursorUtil.getColumnIndex(cursor1, "single_recipients");
                    int columnIndex58 = CursorUtil.getColumnIndex(cursor1, "group_recipients");
                    int columnIndex59 = CursorUtil.getColumnIndex(cursor1, "call_session_Id");
                    int columnIndex60 = CursorUtil.getColumnIndex(cursor1, "ack_sent");
                    int columnIndex61 = CursorUtil.getColumnIndex(cursor1, "sender_number");
                    int columnIndex62 = CursorUtil.getColumnIndex(cursor1, "impacted_user_phone_number");
                    int columnIndex63 = CursorUtil.getColumnIndex(cursor1, "impacted_group_id");
                    int columnIndex64 = CursorUtil.getColumnIndex(cursor1, "deleted_type");
                    int columnIndex65 = CursorUtil.getColumnIndex(cursor1, "_id");
                    // Stays null when the query matches no rows, and that null is what call() then
                    // returns.
                    messageEntity = null;
                    // moveToFirst reads only the first row; any further rows are ignored, and an
                    // empty cursor makes it return false.
                    if (cursor1.moveToFirst()) {
                        Integer systemMessageId = cursor1.isNull(columnIndex29) ? null : cursor1.getInt(columnIndex29);
                        Integer refThreadId = cursor1.isNull(columnIndex30) ? null : cursor1.getInt(columnIndex30);
                        Integer refAttachmentId = cursor1.isNull(columnIndex31) ? null : cursor1.getInt(columnIndex31);
                        String sub = cursor1.isNull(columnIndex32) ? null : cursor1.getString(columnIndex32);
                        String body = cursor1.isNull(columnIndex33) ? null : cursor1.getString(columnIndex33);
                        // boxType, messageType, read, forward, hidden and deletedType are read
                        // into primitives with no isNull check, unlike the nullable columns around
                        // them.
                        long boxType = cursor1.getLong(columnIndex34);
                        String localDate = cursor1.isNull(columnIndex35) ? null : cursor1.getString(columnIndex35);
                        String serverDate = cursor1.isNull(columnIndex36) ? null : cursor1.getString(columnIndex36);
                        String fallbackUuid = cursor1.isNull(columnIndex37) ? null : cursor1.getString(columnIndex37);
                        long messageType = cursor1.getLong(columnIndex38);
                        long read = cursor1.getLong(columnIndex39);
                        long forward = cursor1.getLong(columnIndex40);
                        String uuid = cursor1.isNull(columnIndex41) ? null : cursor1.getString(columnIndex41);
                        long hidden = cursor1.getLong(columnIndex42);
                        Long voipBoxType = cursor1.isNull(columnIndex43) ? null : cursor1.getLong(columnIndex43);
                        String groupAddedUsers = cursor1.isNull(columnIndex44) ? null : cursor1.getString(columnIndex44);
                        Integer callCount = cursor1.isNull(columnIndex45) ? null : cursor1.getInt(columnIndex45);
                        Long serverMessageId = cursor1.isNull(columnIndex46) ? null : cursor1.getLong(columnIndex46);
                        Long emergencyAlertLevel = cursor1.isNull(columnIndex47) ? null : cursor1.getLong(columnIndex47);
                        Long wasEmergencyAlertAcknowledged = cursor1.isNull(columnIndex48) ? null : cursor1.getLong(columnIndex48);
                        Long hideReason = cursor1.isNull(columnIndex49) ? null : cursor1.getLong(columnIndex49);
                        Long bearer = cursor1.isNull(columnIndex50) ? null : cursor1.getLong(columnIndex50);
                        Long messageSubtype = cursor1.isNull(columnIndex51) ? null : cursor1.getLong(columnIndex51);
                        String localizedContent = cursor1.isNull(columnIndex52) ? null : cursor1.getString(columnIndex52);
                        Long requiresAck = cursor1.isNull(columnIndex53) ? null : cursor1.getLong(columnIndex53);
                        Long deviceTiltAngle = cursor1.isNull(columnIndex54) ? null : cursor1.getLong(columnIndex54);
                        String messageExtra = cursor1.isNull(columnIndex55) ? null : cursor1.getString(columnIndex55);
                        Long requestReadReceipt = cursor1.isNull(columnIndex56) ? null : cursor1.getLong(columnIndex56);
                        String singleRecipients = cursor1.isNull(columnIndex57) ? null : cursor1.getString(columnIndex57);
                        String groupRecipients = cursor1.isNull(columnIndex58) ? null : cursor1.getString(columnIndex58);
                        String callSessionId = cursor1.isNull(columnIndex59) ? null : cursor1.getString(columnIndex59);
                        Long ackSent = cursor1.isNull(columnIndex60) ? null : cursor1.getLong(columnIndex60);
                        String senderNumber = cursor1.isNull(columnIndex61) ? null : cursor1.getString(columnIndex61);
                        String impactedUserPhoneNumber = cursor1.isNull(columnIndex62) ? null : cursor1.getString(columnIndex62);
                        Long impactedGroupId = cursor1.isNull(columnIndex63) ? null : cursor1.getLong(columnIndex63);
                        int deletedType = cursor1.getInt(columnIndex64);
                        // The 36 constructor arguments follow MessageEntity's parameter order; _id
                        // is not among them and is applied to the finished entity afterwards.
                        MessageEntity entity = new MessageEntity(systemMessageId, refThreadId, refAttachmentId, sub, body, boxType, localDate, serverDate, fallbackUuid, messageType, read, forward, uuid, hidden, voipBoxType, groupAddedUsers, callCount, serverMessageId, emergencyAlertLevel, wasEmergencyAlertAcknowledged, hideReason, bearer, messageSubtype, localizedContent, requiresAck, deviceTiltAngle, messageExtra, requestReadReceipt, singleRecipients, groupRecipients, callSessionId, ackSent, senderNumber, impactedUserPhoneNumber, impactedGroupId, deletedType);
                        // The _id value is passed to setRetryCount on the entity; a NULL _id
                        // passes null rather than a number.
                        Integer id = null;
                        if (!cursor1.isNull(columnIndex65)) {
                            id = cursor1.getInt(columnIndex65);
                        }
                        entity.setRetryCount(id);
                        messageEntity = entity;
                    }
                    // Either the single mapped entity or null; finally then closes the cursor and
                    // releases the query just as in the session branch.
                    return messageEntity;
                } finally {
                    cursor1.close();
                    query.release();
                }

        }
    }
}

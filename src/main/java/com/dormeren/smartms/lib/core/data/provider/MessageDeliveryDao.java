package com.dormeren.smartms.lib.core.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.dormeren.smartms.lib.core.data.item.MessageDelivery;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;

import app.contacts.LocalDao;
import app.media.StringUtil;
import database.DatabaseProvider;
import database.QueryBuilder;

/**
 * The message-delivery role of the R8-merged DAO (LocalDao kind 1): reads and writes the rows of
 * the `delivery` table (one row per message and recipient address: delivery_id,
 * ref_message_id, address, delivery, delivery_server_date, delivery_local_date,
 * delivery_fallback_uuid, fail_reason, filter_reason) for MessageDeliveryDataProvider, whose
 * caches sit on top of it. Rows are read with LocalDao.deliveryColumns into MessageDelivery.
 */
public final class MessageDeliveryDao {

    private static final String TABLE = "delivery";
    private static final String TAG = "MESSAGE|MESSAGE_DB_OPERATION";

    /** The delivery of one recipient of one message, or null when there is none. */
    public MessageDelivery queryMessageDelivery(String messageId, String recipientAddress) {
        if (StringUtil.isBlank(messageId) || StringUtil.isBlank(recipientAddress)) {
            return null;
        }
        ArrayList<MessageDelivery> rows = query("ref_message_id = ? AND address = ?", new String[]{messageId, recipientAddress}, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Inserts the delivery and returns the new row id (-1 when the insert failed). The dates and
     * the address are NOT NULL columns, so a missing value is stored as an empty string.
     */
    public long insertMessageDelivery(Context context, MessageDelivery messageDelivery) {
        if (messageDelivery == null || StringUtil.isBlank(messageDelivery.getMessageId())) {
            Logger.w(Pair.create("MessageDeliveryDao", "insertMessageDelivery"), TAG, "message delivery or its message id is empty");
            return -1L;
        }
        ContentValues values = new ContentValues();
        values.put("ref_message_id", Long.parseLong(messageDelivery.getMessageId()));
        values.put("address", nonNull(messageDelivery.getRecipientAddress()));
        values.put("delivery", messageDelivery.getDelivery());
        values.put("delivery_server_date", nonNull(messageDelivery.getServerDate()));
        values.put("delivery_local_date", nonNull(messageDelivery.getLocalDate()));
        values.put("delivery_fallback_uuid", messageDelivery.getFallbackUuid());
        values.put("fail_reason", messageDelivery.getFailReason());
        values.put("filter_reason", messageDelivery.getFilterReason());
        SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
        return database.insert(TABLE, 0, values);
    }

    /** Writes the given columns on the delivery's row; returns the number of rows changed. */
    public int updateMessageDelivery(Context context, MessageDelivery delivery, ContentValues values) {
        if (delivery == null || StringUtil.isBlank(delivery.getId()) || values == null || values.size() == 0) {
            Logger.w(Pair.create("MessageDeliveryDao", "updateMessageDelivery"), TAG, "nothing to update");
            return 0;
        }
        SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
        return database.update(TABLE, 0, values, "delivery_id = ?", new Object[]{delivery.getId()});
    }

    /** Deletes every delivery of the message; returns the number of rows deleted. */
    public int deleteAllMessageDeliveryByMessageId(Context context, String messageId) {
        if (StringUtil.isBlank(messageId)) {
            return 0;
        }
        SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
        return database.delete(TABLE, "ref_message_id = ?", new Object[]{messageId});
    }

    /** Every stored delivery of the message, or null when it has none. */
    public ArrayList<MessageDelivery> queryAllMessageDeliveryByMessageId(Context context, String messageId) {
        if (StringUtil.isBlank(messageId)) {
            return null;
        }
        ArrayList<MessageDelivery> rows = query("ref_message_id = ?", new String[]{messageId}, null);
        return rows.isEmpty() ? null : rows;
    }

    /** The first stored delivery of the message (single-recipient messages have one), or null. */
    public MessageDelivery querySingleMessageDeliveryByMessageId(Context context, String messageId) {
        if (StringUtil.isBlank(messageId)) {
            return null;
        }
        ArrayList<MessageDelivery> rows = query("ref_message_id = ?", new String[]{messageId}, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static ArrayList<MessageDelivery> query(String selection, String[] selectionArgs, String limit) {
        ArrayList<MessageDelivery> rows = new ArrayList<>();
        QueryBuilder builder = new QueryBuilder(TABLE);
        builder.columns = LocalDao.deliveryColumns;
        builder.selection = selection;
        builder.selectionArgs = selectionArgs;
        builder.limit = limit;
        Cursor cursor = DatabaseProvider.getDatabase().query(builder.build());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                rows.add(new MessageDelivery(cursor));
            }
            cursor.close();
        }
        return rows;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}

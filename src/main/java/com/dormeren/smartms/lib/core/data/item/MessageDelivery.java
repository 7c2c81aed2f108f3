/*
 * Records the delivery state of a message to one recipient: a status code, server and local dates,
 * fail and filter reasons, a fallback UUID and the owning message id. Instances are either built
 * empty and filled by setters, or filled in one step from a database Cursor row. They can be
 * duplicated with clone. Every field is an int or a String.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.database.Cursor;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

public class MessageDelivery implements Cloneable {

    private static final String CLASS_NAME = "MessageDelivery";

    /**
     * Status codes stored in mDelivery. Only DELIVERY_PENDING is negative, and it is the default
     * for a new instance.
     */
    public static final int DELIVERY_SUCCESS = 0;
    public static final int DELIVERY_FAIL = 1;
    public static final int DELIVERY_SERVER_SUCCESS = 2;
    public static final int DELIVERY_ACKNOWLEDGED = 3;
    public static final int DELIVERY_READ = 4;
    public static final int DELIVERY_PENDING = -1;

    /**
     * Starts as DELIVERY_PENDING (-1), so an instance built with the no-argument constructor
     * reports pending until setDelivery is called.
     */
    private int mDelivery = DELIVERY_PENDING;
    private String mRecipientAddress;
    private String id;
    private String mServerDate;
    private String mLocalDate;
    private String mFailReason;
    private String mFallbackUuid;
    private String mMessageId;
    private String mFilterReason;

    public MessageDelivery() {
    }

    public int getDelivery() {
        return mDelivery;
    }

    public String getFailReason() {
        return mFailReason;
    }

    public String getFallbackUuid() {
        return mFallbackUuid;
    }

    public String getFilterReason() {
        return mFilterReason;
    }

    public String getId() {
        return id;
    }

    public String getLocalDate() {
        return mLocalDate;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public String getRecipientAddress() {
        return mRecipientAddress;
    }

    public String getServerDate() {
        return mServerDate;
    }

    public void setDelivery(int delivery) {
        this.mDelivery = delivery;
    }

    public void setFailReason(String failReason) {
        this.mFailReason = failReason;
    }

    public void setFallbackUuid(String fallbackUuid) {
        this.mFallbackUuid = fallbackUuid;
    }

    public void setFilterReason(String filterReason) {
        this.mFilterReason = filterReason;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocalDate(String localDate) {
        this.mLocalDate = localDate;
    }

    public void setMessageId(String messageId) {
        this.mMessageId = messageId;
    }

    public void setRecipientAddress(String recipientAddress) {
        this.mRecipientAddress = recipientAddress;
    }

    public void setServerDate(String serverDate) {
        this.mServerDate = serverDate;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String toString() {
        // The fallback UUID is not included in this output.
        final StringBuilder sb = new StringBuilder("MessageDelivery [");
        sb.append("id=").append(id);
        sb.append(", messageId=").append(mMessageId);
        sb.append(", recipientAddress=").append(mRecipientAddress);
        sb.append(", localDate=").append(mLocalDate);
        sb.append(", serverDate=").append(mServerDate);
        sb.append(", delivery=").append(mDelivery);
        sb.append(", failReason=").append(mFailReason);
        sb.append(", filterReason=").append(mFilterReason);
        sb.append("]");
        return sb.toString();
    }

    @Override
    public MessageDelivery clone() {
        MessageDelivery clone = null;
        try {
            clone = (MessageDelivery) super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.e(Pair.create(CLASS_NAME, "clone"), e, "MESSAGE",
                    "Error!");
        }
        return clone;
    }

    /**
     * Expects the cursor to be already positioned on a row, and the result set must contain all
     * nine column names read below. It reads only the current row and neither moves nor closes the
     * cursor, which stays with the caller.
     */
    public MessageDelivery(Cursor cursor) {

        // Delivery
        String deliveryId = cursor.getString(cursor
                .getColumnIndex("delivery_id"));
        // The message id column is read as a long and stored as its decimal string, so 42 becomes
        // "42".
        long messageId = cursor.getLong(cursor
                .getColumnIndex("ref_message_id"));
        String recipientAddress = cursor.getString(cursor
                .getColumnIndex("address"));
        // The int is stored as is, without checking that it matches one of the DELIVERY_
        // constants.
        int delivery = cursor.getInt(cursor
                .getColumnIndex("delivery"));
        String deliveryServerDate = cursor.getString(cursor
                .getColumnIndex("delivery_server_date"));
        String failReason = cursor.getString(cursor
                .getColumnIndex("fail_reason"));
        String deliveryLocalDate = cursor.getString(cursor
                .getColumnIndex("delivery_local_date"));
        String deliveryFallbackUUID = cursor.getString(cursor
                .getColumnIndex("delivery_fallback_uuid"));
        String deliveryFilterReason = cursor.getString(cursor
                .getColumnIndex("filter_reason"));

        // copy the cursor values into this delivery
        mRecipientAddress = recipientAddress;
        id = deliveryId;
        mServerDate = deliveryServerDate;
        mLocalDate = deliveryLocalDate;
        mDelivery = delivery;
        mFailReason = failReason;
        mFallbackUuid = deliveryFallbackUUID;
        mMessageId = String.valueOf(messageId);
        mFilterReason = deliveryFilterReason;
    }
}

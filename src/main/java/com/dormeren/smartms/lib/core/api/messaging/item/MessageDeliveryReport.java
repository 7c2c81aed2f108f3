/*
 * Adds three things to the base delivery report: a delivery date string, an integer delivery
 * status and a filter reason. Date and status can be changed later; the filter reason has no
 * setter, so it stays as given to the constructor.
 */
package com.dormeren.smartms.lib.core.api.messaging.item;

public class MessageDeliveryReport extends DeliveryReport {
    private String mDeliveryDate;
    private int mDeliveryStatus;
    private String mFilterReason;

    /**
     * The first three arguments go to the base class and the last three are stored here.
     */
    public MessageDeliveryReport(String internationalPhoneNumber, boolean delivered, String reason, String deliveryDate, int deliveryStatus, String filterReason) {
        super(internationalPhoneNumber, delivered, reason);
        this.mDeliveryDate = deliveryDate;
        this.mDeliveryStatus = deliveryStatus;
        this.mFilterReason = filterReason;
    }

    public String getFilterReason() {
        return mFilterReason;
    }

    public String getMessageDeliveryDate() {
        return mDeliveryDate;
    }

    public int getMessageDeliveryStatus() {
        return mDeliveryStatus;
    }

    public void setMessageDeliveryDate(String deliveryDate) {
        this.mDeliveryDate = deliveryDate;
    }

    public void setMessageDeliveryStatus(int deliveryStatus) {
        this.mDeliveryStatus = deliveryStatus;
    }
}

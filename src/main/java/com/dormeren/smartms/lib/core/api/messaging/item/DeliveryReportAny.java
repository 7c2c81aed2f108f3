/*
 * Delivery report not tied to one number: it stores the "ANY" marker as its phone number, starts
 * undelivered, and keeps a filter reason.
 */
package com.dormeren.smartms.lib.core.api.messaging.item;

public class DeliveryReportAny extends DeliveryReport {
    public static final String DELIVERY_ANY = "ANY";

    private String mFilterReason;

    public DeliveryReportAny(String reason, String filterReason) {
        super(DeliveryReportAny.DELIVERY_ANY, false, reason);
        mFilterReason = filterReason;
    }

    public String getFilterReason() {
        return mFilterReason;
    }
}

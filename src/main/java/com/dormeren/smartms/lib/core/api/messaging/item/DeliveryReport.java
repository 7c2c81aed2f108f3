/*
 * Mutable record of one recipient's delivery outcome: a phone number, a delivered flag and a
 * reason string. The constructor sets all three and each can be replaced later through its setter.
 * DeliveryReportAny and MessageDeliveryReport extend it.
 */
package com.dormeren.smartms.lib.core.api.messaging.item;

public class DeliveryReport {
    private String mInternationalPhoneNumber;
    private boolean mDelivered;
    private String mReason;

    public DeliveryReport(String internationalPhoneNumber, boolean delivered, String reason) {
        this.mInternationalPhoneNumber = internationalPhoneNumber;
        this.mDelivered = delivered;
        this.mReason = reason;
    }

    public String getInternationalPhoneNumber() {
        return mInternationalPhoneNumber;
    }

    public String getReason() {
        return mReason;
    }

    public boolean isDelivered() {
        return mDelivered;
    }

    public void setDelivered(boolean delivered) {
        this.mDelivered = delivered;
    }

    public void setInternationalPhoneNumber(String internationalPhoneNumber) {
        this.mInternationalPhoneNumber = internationalPhoneNumber;
    }

    public void setReason(String reason) {
        this.mReason = reason;
    }

    @Override
    public String toString() {
        // String concatenation prints null fields as the text "null". Quotes wrap the two string
        // fields but not the boolean.
        return "DeliveryReport{" +
                "mInternationalPhoneNumber='" + mInternationalPhoneNumber + '\'' +
                ", mDelivered=" + mDelivered +
                ", mReason='" + mReason + '\'' +
                '}';
    }
}

package com.dormeren.smartms.lib.core.api.account.login;

/**
 * Plain holder filled through setters; nothing is checked, so the email may be null and flags
 * default to false.
 */
public class RegisterInfo {

    /**
     * indicate the mail where given code has sent
     */
    private String emailSentTo;
    /**
     * indicate if the sms activation is enabled
     */
    private boolean isSMSEnabled;
    /**
     * indicate if the user email is a subscriber email or not (it's not necessary if the email is different from email sent to)
     */
    private boolean isSubscriberEmail;
    /**
     * indicate if the login have sent by device without SIM card
     */
    private boolean withSMSDevice;

    /**
     * Null until setEmailSentTo is called.
     */
    public String getEmailSentTo() {
        return emailSentTo;
    }

    public boolean isSMSEnabled() {
        return isSMSEnabled;
    }

    public boolean isSubscriberEmail() {
        return isSubscriberEmail;
    }

    public boolean isWithSMSDevice() {
        return withSMSDevice;
    }

    public void setEmailSentTo(String emailSentTo) {
        this.emailSentTo = emailSentTo;
    }

    /**
     * Field keeps the name isSMSEnabled while the setter drops the "is" prefix.
     */
    public void setSMSEnabled(boolean SMSEnabled) {
        isSMSEnabled = SMSEnabled;
    }

    public void setSubscriberEmail(boolean subscriberEmail) {
        this.isSubscriberEmail = subscriberEmail;
    }

    public void setWithSMSDevice(boolean withSMSDevice) {
        this.withSMSDevice = withSMSDevice;
    }
}

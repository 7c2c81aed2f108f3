/*
 * Carries the first name, last name and Msisdn of one recipient expected to receive a group
 * message, mapped by Gson from "FirstName", "LastName" and "Msisdn".
 * GroupExpectedDeliveryReportDetails keeps a list of these under "Recipients".
 */
package com.dormeren.smartms.lib.core.data.sync.item;

import com.google.gson.annotations.SerializedName;

/**
 * Delivery item details for a single user in a group message.
 */
public class GroupExpectedDeliveryReports {

    @SerializedName("FirstName")
    private String mFirstName;

    @SerializedName("LastName")
    private String mLastName;

    @SerializedName("Msisdn")
    private String mMsisdn;

    public GroupExpectedDeliveryReports() {
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getMsisdn() {
        return mMsisdn;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setMsisdn(String msisdn) {
        mMsisdn = msisdn;
    }
}

/*
 * Pairs a message client id with the list of recipients expected to receive a group message,
 * mapped by Gson from the JSON keys "MessageClientId" and "Recipients". The list getter and setter
 * both pass the list through ListUtils.copyList rather than handing over the field directly.
 */
package com.dormeren.smartms.lib.core.data.sync.item;

import app.util.ListUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Delivery item details for a group message.
 */
public class GroupExpectedDeliveryReportDetails {

    @SerializedName("Recipients")
    private List<GroupExpectedDeliveryReports> mGroupExpectedDeliveryReports;
    @SerializedName("MessageClientId")
    private String messageClientId;

    public GroupExpectedDeliveryReportDetails() {
    }

    public List<GroupExpectedDeliveryReports> getGroupExpectedDeliveryReports() {
        return ListUtils.copyList(mGroupExpectedDeliveryReports);
    }

    public String getMessageClientId() {
        return messageClientId;
    }

    public void setGroupExpectedDeliveryReports(List<GroupExpectedDeliveryReports> groupExpectedDeliveryReports) {
        mGroupExpectedDeliveryReports = ListUtils.copyList(groupExpectedDeliveryReports);
    }

    public void setMessageClientId(String messageClientId) {
        this.messageClientId = messageClientId;
    }
}

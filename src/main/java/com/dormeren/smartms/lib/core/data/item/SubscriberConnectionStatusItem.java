/*
 * Carries two connection flags that Gson fills from the JSON keys TechnicalDisconnected and
 * UserConnectedStatus. A key missing from the JSON leaves its flag false, and the getters and
 * setters read and write the fields directly.
 */
package com.dormeren.smartms.lib.core.data.item;

import com.google.gson.annotations.SerializedName;

public class SubscriberConnectionStatusItem {

    @SerializedName("TechnicalDisconnected")
    private boolean mTechnicalDisconnected;
    @SerializedName("UserConnectedStatus")
    private boolean mUserConnectedStatus;

    public boolean isTechnicalDisconnected() {
        return mTechnicalDisconnected;
    }

    public boolean isUserConnectedStatus() {
        return mUserConnectedStatus;
    }

    public void setTechnicalDisconnected(boolean technicalDisconnected) {
        mTechnicalDisconnected = technicalDisconnected;
    }

    public void setUserConnectedStatus(boolean userConnectedStatus) {
        mUserConnectedStatus = userConnectedStatus;
    }
}

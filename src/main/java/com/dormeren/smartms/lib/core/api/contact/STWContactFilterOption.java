/*
 * Holds advanced contact-search filter settings: organization type, connectivity, user status and
 * an operational-status id. Each integer field starts at its group's DEFAULT value of 0. The
 * setters store values as given, and the annotation groups below name the allowed constants.
 * toString prints all four settings for logging.
 */
package com.dormeren.smartms.lib.core.api.contact;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class STWContactFilterOption {

    /**
     * Get all operational status
     */
    public static final String OPERATIONAL_STATUS_LIST = "";
    int mOrganization = ORGANIZATION.DEFAULT;
    int mConnectivity = CONNECTIVITY.DEFAULT;
    int mUserStatus = USER_STATUS.DEFAULT;
    /**
     * Starts as OPERATIONAL_STATUS_LIST, whose doc marks it as the value for all operational
     * statuses.
     */
    String mOperationalStatus = OPERATIONAL_STATUS_LIST;

    public int getConnectivity() {
        return mConnectivity;
    }

    public String getOperationalStatus() {
        return mOperationalStatus;
    }

    public int getOrganization() {
        return mOrganization;
    }

    public int getUserStatus() {
        return mUserStatus;
    }

    /**
     * The annotation is source-retained, so this setter does not check the value at run time.
     */
    public void setConnectivity(@CONNECTIVITY int connectivity) {
        mConnectivity = connectivity;
    }

    /**
     * @param operationalStatus Operational Status id.
     */
    public void setOperationalStatus(String operationalStatus) {
        mOperationalStatus = operationalStatus;
    }

    public void setOrganization(@ORGANIZATION int organization) {
        mOrganization = organization;
    }

    public void setUserStatus(@USER_STATUS int userStatus) {
        mUserStatus = userStatus;
    }

    @Override
    public String toString() {
        return "Organization : " + getOrganization()
                + ", Connectivity : " + getConnectivity()
                + ", User status : " + getUserStatus()
                + ", Operational Status : " + getOperationalStatus();
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ORGANIZATION {
        int USER = 2;
        int GROUP = 1;
        int DEFAULT = 0;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CONNECTIVITY {
        int CONNECTED = 1;
        int NOT_CONNECTED = 2;
        int DEFAULT = 0;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface USER_STATUS {
        int ON_DUTY = 1;
        int OFF_DUTY = 2;
        int DEFAULT = 0;
    }

}

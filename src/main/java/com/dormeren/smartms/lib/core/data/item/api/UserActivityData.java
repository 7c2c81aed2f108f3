/*
 * Holds one user activity event: its type and date as strings plus an integer sensibility value,
 * all set in the constructor and only read back through getters.
 */
package com.dormeren.smartms.lib.core.data.item.api;

public class UserActivityData {

    private String mEventDate;
    private String mEventType;
    private int mDradaVoAngularSensibility;

    /**
     * The event type comes before the date here, the reverse of the field order, and both are
     * strings, so a swapped call still compiles.
     */
    public UserActivityData(String eventType, String eventDate, int angularSensibility) {
        mEventType = eventType;
        mEventDate = eventDate;
        mDradaVoAngularSensibility = angularSensibility;
    }

    public String getEventDate() {
        return mEventDate;
    }

    public String getEventType() {
        return mEventType;
    }

    public int getDradaVoAngularSensibility() {
        return mDradaVoAngularSensibility;
    }
}

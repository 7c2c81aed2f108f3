package com.dormeren.smartms.lib.core.api.valviro;

/**
 * The lone worker status: its activity state and, when scheduled, the formatted start date.
 */
public class STWValviRoStatus {

    private final STWValviRoActivityStatus activityState;
    private final String scheduleDate;

    public STWValviRoStatus(STWValviRoActivityStatus activityState, String scheduleDate) {
        this.activityState = activityState;
        this.scheduleDate = scheduleDate;
    }

    public STWValviRoActivityStatus getActivityState() {
        return activityState;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }
}

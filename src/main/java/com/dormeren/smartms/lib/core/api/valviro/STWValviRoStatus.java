package com.dormeren.smartms.lib.core.api.valviro;

/**
 * The lone worker status: its activity state and, when scheduled, the start time.
 */
public class STWValviRoStatus {

    private final STWValviRoActivityStatus activityState;
    private final Long scheduledStartTime;

    public STWValviRoStatus(STWValviRoActivityStatus activityState, Long scheduledStartTime) {
        this.activityState = activityState;
        this.scheduledStartTime = scheduledStartTime;
    }

    public STWValviRoActivityStatus getActivityState() {
        return activityState;
    }

    public Long getScheduledStartTime() {
        return scheduledStartTime;
    }
}

package com.dormeren.smartms.lib.core.api.valviro;

/**
 * State of the lone worker activity: running, scheduled for a later start, or stopped.
 */
public enum STWValviRoActivityStatus {
    RUNNING,
    SCHEDULED,
    STOPPED
}

/*
 * Integer codes for the fields a process list can be filtered by, numbered 1 to 7. Source
 * retention drops the annotation at compile time.
 */
package com.dormeren.smartms.lib.core.api.mybusiness;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Used as filtering option for process list
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface STWProcessFilter {
    int BY_OWNER_NAME = 1;
    int BY_INITIATOR_NAME = 2;
    int BY_RECEIVER_NAME = 3;
    int BY_START_DATE = 4;
    int BY_DUE_DATE = 5;
    int BY_PRIORITY = 6;
    int BY_CATEGORY = 7;
}

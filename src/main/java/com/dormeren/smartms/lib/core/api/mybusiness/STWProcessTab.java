/*
 * Integer codes for predefined process lists. The codes skip 6, so DRAFT is 7.
 */
package com.dormeren.smartms.lib.core.api.mybusiness;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Used to get predefined process lists
 */
@Retention(RetentionPolicy.SOURCE)
public @interface STWProcessTab {

    int IN_PROGRESS = 1;
    int SUBMITTED = 2;
    int COMPLETED = 3;
    int CANCELED = 4;
    int NEW = 5;
    int DRAFT = 7;
}

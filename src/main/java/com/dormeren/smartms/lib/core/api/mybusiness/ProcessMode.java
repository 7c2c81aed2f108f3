package com.dormeren.smartms.lib.core.api.mybusiness;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Definition of process modes that can be used
 * {@link #EDIT_MODE} the process is to be edited
 * {@link #DISPLAY_MODE} the process is to be displayed only
 */


@Retention(RetentionPolicy.SOURCE)
public @interface ProcessMode {
    /**
     * Values start at 1; 0 is not a defined mode.
     */
    int EDIT_MODE = 1;
    int DISPLAY_MODE = 2;
}

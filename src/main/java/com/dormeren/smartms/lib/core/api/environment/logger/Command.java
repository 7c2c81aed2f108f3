/*
 * Groups the names of logger commands as string constants. SOURCE retention means the compiler
 * discards the annotation, so reflection cannot find it at runtime.
 */
package com.dormeren.smartms.lib.core.api.environment.logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Command {
    String LOG_ARCHIVES = "LOG_ARCHIVES";
    String LOG_OFF = "LOG_OFF";
    String LOG_ON = "LOG_ON";
    String CRASH = "CRASH";
    String LOCAL_PREFS = "LOCAL_PREFS";
    String LOCAL_DB = "LOCAL_DB";
    String LOG_EXPORT = "LOG_EXPORT";

}

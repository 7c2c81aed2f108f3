/*
 * String names of the action carried by a successful process update event. Source retention means
 * the annotation is dropped at compile time and only marks which strings are expected.
 */
package com.dormeren.smartms.lib.core.api.mybusiness;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Process Action of an async response event {@link STWProcessEvent#PROCESS_UPDATE_SUCCESS}
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface STWProcessAction {
    String ACTION_ESCALATED = "escalated";
    String ACTION_CANCEL = "cancel";
    String ACTION_COMPLETE = "complete";
    String ACTION_DRAFT = "draft";
    String ACTION_STARTED = "started";
    String ACTION_SUBMIT = "submit";
    String ACTION_UPDATE = "update";
}

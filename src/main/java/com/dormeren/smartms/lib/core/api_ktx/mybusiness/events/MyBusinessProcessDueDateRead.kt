package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * Event that notifying the process execution due date.
 *
 */
class MyBusinessProcessDueDateRead(processUUID: String) : MyBusinessProcessOptions(processUUID) {
    /**
     * The due date itself is not carried in the event; only the process UUID is.
     */
    init {
        type = MyBusinessEventType.MY_BUSINESS_PROCESS_DUE_DATE_READ
    }
}

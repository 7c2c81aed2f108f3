package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * Event notifying that the process was successfully canceled (all the repeat steps are deleted).
 *
 */
class MyBusinessProcessCancelRepeatSuccess(processUUID: String) :
    MyBusinessProcessOptions(processUUID) {
    /**
     * This type string is separate from the schedule cancel success, so listeners can tell a
     * repeat cancel from a scheduled cancel.
     */
    init {
        type = MyBusinessEventType.MY_BUSINESS_PROCESS_CANCEL_REPEAT_SUCCESS
    }
}

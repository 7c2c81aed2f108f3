package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * indicating that the scheduled process was successfully canceled.
 *
 */
class MyBusinessProcessCancelScheduleSuccess(processUUID: String) :
    MyBusinessProcessOptions(processUUID) {
    /**
     * The constant string ends in "Success" with a capital S, unlike the other success types.
     */
    init {
        type = MyBusinessEventType.MY_BUSINESS_PROCESS_CANCEL_SCHEDULE_SUCCESS
    }
}

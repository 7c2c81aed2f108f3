package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * Event indicating that an error occurred upon canceling the repeat process.
 *
 */
class MyBusinessProcessCancelRepeatFailure(processUUID: String) :
    MyBusinessProcessOptions(processUUID) {
    /**
     * Only the process UUID identifies which process failed; no error detail is carried.
     */
    init {
        type = MyBusinessEventType.MY_BUSINESS_PROCESS_CANCEL_REPEAT_FAILURE
    }
}

/*
 * Event naming, by UUID, a process that is about to be canceled.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

class MyBusinessProcessAboutToBeCanceled(processUUID: String) :
    MyBusinessProcessOptions(processUUID) {
    init {
        type = MyBusinessEventType.MY_BUSINESS_PROCESS_ABOUT_TO_BE_CANCELED
    }
}

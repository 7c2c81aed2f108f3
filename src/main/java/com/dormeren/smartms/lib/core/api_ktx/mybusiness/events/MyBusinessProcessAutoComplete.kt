package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * Event notifying when the auto complete at the time interval is enabled/disabled.
 *
 */
data class MyBusinessProcessAutoComplete(val param: Any? = null) : MyBusinessEvents() {
    /**
     * The param value is optional and untyped; equality between data class instances depends on
     * its equals.
     */
    init {
        type = MyBusinessEventType.MY_BUSINESS_FEATURE_PROCESS_AUTO_COMPLETE_CHANGED
    }
}

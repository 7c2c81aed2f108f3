package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * Event notifying the automatic cleaning of processes.
 *
 */
data class MyBusinessProcessAutoCleaning(val isForRetention: Boolean) : MyBusinessEvents() {
    /**
     * The same type string is used whether isForRetention is true or false; listeners must read
     * the flag to tell the two cases apart.
     */
    init {
        type = MyBusinessEventType.MY_BUSINESS_PROCESS_AUTO_CLEANING
    }
}

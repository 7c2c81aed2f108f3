package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * Event to be fired when processes were deleted.
 *
 */
data class MyBusinessProcessesDeleted(val processUUIDList: List<String>)
    : MyBusinessProcessListUpdate() {

    init {
        // Equality uses only the UUID list, so the same UUIDs in a different order are not equal.
        type = "mybusiness.process.list.deleted"
    }
}

/*
 * Update event for one process UUID, set apart from its siblings only by type.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

class MyBusinessProcessRejectedByFilter(processUUID: String)
    : MyBusinessProcessUpdate(processUUID) {
    init {
        type = "mybusiness.process.rejected.by.filter"
    }
}

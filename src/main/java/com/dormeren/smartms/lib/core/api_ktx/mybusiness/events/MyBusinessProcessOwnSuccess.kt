/*
 * Owner event for a process UUID; subscribers can tell it apart only by type.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

class MyBusinessProcessOwnSuccess(processUUID: String)
    : MyBusinessProcessOwnerEvent(processUUID) {
    init {
        type = "mybusiness.process_OWN.success"
    }
}

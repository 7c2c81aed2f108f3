/*
 * Owner event with no extra data; only its type string sets it apart from sibling events.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

class MyBusinessProcessOwnFailure(processUUID: String)
    : MyBusinessProcessOwnerEvent(processUUID) {
    init {
        type = "mybusiness.process_OWN.failure"
    }
}

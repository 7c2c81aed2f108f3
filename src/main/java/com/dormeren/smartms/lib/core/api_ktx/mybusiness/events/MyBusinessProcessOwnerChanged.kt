/*
 * Owner event whose only payload is the UUID, plus the type set in init.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

class MyBusinessProcessOwnerChanged(processUUID: String)
    : MyBusinessProcessOwnerEvent(processUUID) {
    init {
        type = "mybusiness.process_OWN.changed"
    }
}

/*
 * Owner event for one process UUID; init runs after the parent constructor, so this type stays.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

class MyBusinessProcessOverwrittenOwnerRead(processUUID: String)
    : MyBusinessProcessOwnerEvent(processUUID) {
    init {
        type = "mybusiness.process_OWN.overwritten.read"
    }
}

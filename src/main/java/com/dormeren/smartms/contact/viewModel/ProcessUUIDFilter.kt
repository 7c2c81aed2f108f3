/*
 * Predicate that matches owner-changed events for one process UUID.
 */
package com.dormeren.smartms.contact.viewModel

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessOwnerChanged

class ProcessUUIDFilter(private val processUUID : String) : (STWEvent) -> Boolean{
    override fun invoke(event: STWEvent): Boolean {
        // Only MyBusinessProcessOwnerChanged events may be passed; any other type makes the cast
        // throw ClassCastException.
        return (event as MyBusinessProcessOwnerChanged).processUUID == processUUID
    }

}

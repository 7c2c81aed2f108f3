/*
 * Event filter that matches a bulk-deletion event when the view model's process is among the
 * deleted UUIDs.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import app.process3.ProcessFormModelView

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessesDeleted

class ProcessFormViewModelSubscribeObservers3(private val viewModel: ProcessFormModelView) :
    (STWEvent) -> Boolean {
    override fun invoke(event: STWEvent): Boolean {
        // An empty deletion list yields false. Any event that is not MyBusinessProcessesDeleted
        // makes the cast throw.
        return (event as MyBusinessProcessesDeleted).processUUIDList.contains(
            viewModel.processUUID
        )
    }
}

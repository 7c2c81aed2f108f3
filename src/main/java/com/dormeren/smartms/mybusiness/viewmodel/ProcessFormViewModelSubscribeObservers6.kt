/*
 * Event filter that answers true when a process event carries the wrapped view model's process
 * UUID.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import app.process3.ProcessFormModelView

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessEvent

class ProcessFormViewModelSubscribeObservers6(private val viewModel: ProcessFormModelView) :
    (STWEvent) -> Boolean {
    override fun invoke(event: STWEvent): Boolean {
        // The cast throws unless the event is a MyBusinessProcessEvent, so subscribe this only to
        // that event type.
        return (event as MyBusinessProcessEvent).processUUID == viewModel.processUUID
    }
}

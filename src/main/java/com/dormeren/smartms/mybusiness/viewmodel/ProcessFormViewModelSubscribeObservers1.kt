/*
 * Event filter that answers true when a process event concerns the same process UUID as the
 * wrapped view model.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import app.process3.ProcessFormModelView

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessEvent

class ProcessFormViewModelSubscribeObservers1(private val viewModel: ProcessFormModelView) :
    (STWEvent) -> Boolean {
    override fun invoke(event: STWEvent): Boolean {
        // Only MyBusinessProcessEvent may reach this filter, because the cast throws for any other
        // STWEvent type.
        return (event as MyBusinessProcessEvent).processUUID == viewModel.processUUID
    }

}

package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * Event to be fired when user received all templates list.
 *
 */
data class MyBusinessTemplateListUpdated(val param: Any? = null) : MyBusinessTemplateEvent() {

    init {
        // Same data class rule as the favorites event: equality compares only param.
        type = "mybusiness.template.list.updated"
    }
}

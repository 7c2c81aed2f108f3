package com.dormeren.smartms.lib.core.api_ktx.myrules.events

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

/**
 * This class represents a note event that contain status of feature
 *
 */
data class MyRulesStatusEvents(
    val enable: Boolean
) : STWEvent() {
    /**
     * Every instance is tagged with the status-changed type at construction.
     */
    init {
        type = MyRulesEventType.MY_RULES_STATUS_CHANGED
    }
}

package com.dormeren.smartms.lib.core.api_ktx.myrules.events

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

/**
 * This class represents a note package list changed event
 *
 */
data class MyRulesEvents (val enable: Boolean) : STWEvent(){
    /**
     * Every instance is tagged with the package-list-changed type at construction.
     */
    init {
        type = MyRulesEventType.MY_RULES_PACKAGE_LIST_CHANGED
    }
}

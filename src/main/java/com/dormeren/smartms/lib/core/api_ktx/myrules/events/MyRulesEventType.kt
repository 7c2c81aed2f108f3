package com.dormeren.smartms.lib.core.api_ktx.myrules.events

/**
 *
 * List of MyRules event types
 *
 */
object MyRulesEventType {

    /**
     * the event type that indicates a change on the list of MyRules packages is done
     */
    const val MY_RULES_PACKAGE_LIST_CHANGED = "myrules.list.package.changed"

    /**
     * Event type carried by MyRulesStatusEvents when the feature status changes.
     */
    const val MY_RULES_STATUS_CHANGED = "myrules.pacakge_list.status"
}

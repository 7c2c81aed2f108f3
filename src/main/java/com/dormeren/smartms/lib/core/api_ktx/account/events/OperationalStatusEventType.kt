/*
 * Defines three operational-status event-type strings on an annotation with SOURCE retention. It
 * can mark classes, functions, parameters and type uses, but it is dropped from compiled classes.
 */
package com.dormeren.smartms.lib.core.api_ktx.account.events

@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.TYPE
)
annotation class OperationalStatusEventType {
    companion object {
        /**
         * UPDATED and CHANGED differ only in their last segment, so a string compared against them
         * must match in full.
         */
        const val OPERATIONAL_STATUS_UPDATED = "account.operational_status.state.updated"
        const val OPERATIONAL_STATUS_CHANGED = "account.operational_status.state.changed"
        const val OPERATIONAL_STATUS_FEATURE_CHANGED = "account.operational_status.state.feature_changed"
    }
}

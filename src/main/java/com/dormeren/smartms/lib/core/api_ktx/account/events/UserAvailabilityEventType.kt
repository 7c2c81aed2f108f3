/*
 * Names two user-availability event-type strings, changed and allowed, on a source-only annotation
 * that can mark classes, functions, parameters and types.
 */
package com.dormeren.smartms.lib.core.api_ktx.account.events

@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.TYPE
)
annotation class UserAvailabilityEventType {
    companion object {
        const val USER_AVAILABILITY_CHANGED = "account.feature.user.availability.changed"
        const val USER_AVAILABILITY_ALLOWED = "account.feature.user.availability.allowed"
    }
}

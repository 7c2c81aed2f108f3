/*
 * Holds the single role-icon feature-change event string; the annotation is source-only, so
 * nothing of it remains at runtime.
 */
package com.dormeren.smartms.lib.core.api_ktx.account.events

@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.TYPE
)
annotation class RoleIconEventType {
    companion object {
        const val ROLE_ICON_FEATURE_CHANGED = "account.feature.role.icon.changed"
    }
}

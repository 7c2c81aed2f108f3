/*
 * Declares string identifiers for contact events in the companion of an annotation, which can mark
 * classes, parameters and types that carry one of these values.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.events

/**
 * With source retention the annotation is dropped at compile time and serves only as a marker for
 * readers and tooling.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
@Retention(AnnotationRetention.SOURCE)
annotation class ContactEventType {
    /**
     * Keeping the constants in the companion lets callers refer to them as ContactEventType.NAME.
     */
    companion object {
        const val CONTACT_FAVORITE_UPDATE_FAILED = "contact.favorite.update.failed"
        const val CONTACT_FEATURE_OPERATIONAL_STATUS_AVAILABILITY = "contact.feature.operational.status"
        const val CONTACT_FEATURE_ON_OFF_DUTY_AVAILABILITY = "contact.feature.on-off.duty"
        const val CONTACT_FEATURE_EXTERNAL_USER_CHANGED = "contact.feature.external-user.changed"
        const val CONTACT_FEATURE_EXTERNAL_USER_SEND_METHOD_CHANGED = "contact.feature.external-user.send-method.changed"
        const val CONTACT_FEATURE_EXTERNAL_USER_INCORPORATED = "contact.feature.external-user.incorporated"
        const val CONTACT_FEATURE_PUBLIC_VISIBILITY_CHANGED = "contact.feature.public.visibility.changed"
        const val CONTACT_USER_CUSTOM_ALIAS_LABEL_SETTINGS_ALLOWED =
            "contact.feature.user.custom.alias.label.settings.allowed"
        const val CONTACT_USER_CUSTOM_ALIAS_LABEL_ALLOWED = "contact.feature.user.custom.alias.label.allowed"
        /**
         * The value's wording differs from the constant name, so match on the string itself.
         */
        const val CONTACT_FEATURE_DISCONNECTED_USER_ALLOWED = "contact.feature.disconnected-user.visibility.allowed"
        const val CONTACT_FEATURE_DISPLAY_NAME_ORDER_CHANGED = "contact.feature.display.name.order.changed"
        const val CONTACT_FEATURE_ROLE_ICON_FEATURE_CHANGED = "contact.feature.role.icon.changed"
    }
}

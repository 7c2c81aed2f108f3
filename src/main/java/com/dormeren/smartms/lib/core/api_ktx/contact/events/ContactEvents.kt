/*
 * Declares contact-related events as classes nested in a sealed base. Some nested classes extend
 * ContactEvents and assign the inherited type string in an init block. Others extend
 * FeatureEvents, passing an enabled flag and an eventType string, so they sit in this namespace
 * without being ContactEvents subtypes.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.events

import com.dormeren.smartms.lib.core.api_ktx.events.FeatureEvents
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

/**
 * The private constructor limits direct subclasses to nested classes that call ContactEvents().
 */
sealed class ContactEvents private constructor() : STWEvent() {
    /**
     * The param is used only if it is a Boolean; null or any other value, such as the string
     * "true", gives enabled = false.
     */
    data class ExternalUserIncorporatedEvent(val param: Any? = null) : FeatureEvents(
        enabled = param as? Boolean ?: false,
        eventType = "contact.feature.external-user.incorporated"
    )

    data class ExternalUserFeatureEvent(val changed: Boolean) : FeatureEvents(
        enabled = changed,
        eventType = "contact.feature.external-user.changed"
    )

    data class DisplayNameOrderEvent(val displayNameOrder: String) : ContactEvents() {
        init {
            // Assigned in init so each instance carries its type right after construction;
            // displayNameOrder does not change it.
            type = "contact.feature.display.name.order.changed"
        }
    }

    data class AllowDisplayDisconnectedUserEvent(val allowed: Boolean) : FeatureEvents(
        enabled = allowed,
        eventType = "contact.feature.disconnected-user.visibility.allowed"
    )

    data class RoleIconFeatureChanged(val isRoleIconAllowed: Boolean):  FeatureEvents(
        enabled = isRoleIconAllowed,
        eventType = "contact.feature.role.icon.changed"
    )
    data class ExternalUserSendMethodEvent(
        val isSmsSendingEnabled: Boolean,
        val isEmailSendingEnabled: Boolean
    ) : ContactEvents() {
        /**
         * Both flags are carried as fields, and the type string is the same whatever their values.
         */
        init {
            type = "contact.feature.external-user.send-method.changed"
        }
    }

    /**
     * The param is kept as data but does not affect the type.
     */
    data class ContactFavoriteUpdateFailed(val param: Any? = null) : ContactEvents() {
        init {
            type = "contact.favorite.update.failed"
        }
    }

    data class CustomAliasLabelSettingsFeatureChanged(val changed: Boolean) : FeatureEvents(
        enabled = changed,
        eventType = "contact.feature.user.custom.alias.label.settings.allowed"
    )

    data class CustomAliasLabelFeatureChanged(val changed: Boolean) : FeatureEvents(
        enabled = changed,
        eventType = "contact.feature.user.custom.alias.label.allowed"
    )

    data class OnOffDutyAvailability(val changed: Boolean) : FeatureEvents(
        enabled = changed,
        eventType = "contact.feature.on-off.duty"
    )

    data class PublicVisibility(val changed: Boolean) : FeatureEvents(
        enabled = changed,
        eventType = "contact.feature.public.visibility.changed"
    )
}

package com.dormeren.smartms.lib.core.api_ktx.messages.events

import com.dormeren.smartms.lib.core.api_ktx.events.FeatureEvents

/**
 * Sent when messaging settings have been updated
 * @param eventType on [MessagingSettingsUpdatedEvent]
 */
data class MessagingSettingsChanged(override val enabled: Boolean, val eventType: String) : FeatureEvents(enabled, eventType)

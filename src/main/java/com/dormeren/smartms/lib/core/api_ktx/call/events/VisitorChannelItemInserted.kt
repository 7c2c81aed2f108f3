package com.dormeren.smartms.lib.core.api_ktx.call.events

/**
 * Event sent when a visitor channel item is inserted, carrying its group id
 */
class VisitorChannelItemInserted(
    val groupId: Long,
    eventType: String
) : VoipEvents(eventType)

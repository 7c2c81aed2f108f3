package com.dormeren.smartms.lib.core.api_ktx.call.events

/**
 * Event sent when a visitor channel item is deleted
 */
class VisitorChannelItemDeleted(eventType: String):
    VoipEvents(eventType)

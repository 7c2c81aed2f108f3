/*
 * Carries no data beyond the event type string passed up to VoipEvents.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

class RestoreChannelEvent(eventType: String): VoipEvents(eventType)

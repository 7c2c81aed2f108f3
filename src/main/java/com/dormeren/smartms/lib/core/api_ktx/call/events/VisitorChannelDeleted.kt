/*
 * Holds an untyped, optional delete count; to omit it, callers must pass eventType by name.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

class VisitorChannelDeleted(
    val deleteCount: Any? = null,
    eventType: String
) : VoipEvents(eventType)

/*
 * Holds an untyped, optional channel item; omitting it means passing eventType by name.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

class VisitorChannelInserted(
    val channelItem: Any? = null,
    eventType: String
) : VoipEvents(eventType)

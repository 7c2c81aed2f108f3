/*
 * A cellular call event that carries only a type string and no other data.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

class CellularCallEvent(
    eventType: String
): VoipEvents(eventType)

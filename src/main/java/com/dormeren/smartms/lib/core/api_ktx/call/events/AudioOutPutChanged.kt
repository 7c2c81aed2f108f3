package com.dormeren.smartms.lib.core.api_ktx.call.events

/**
 * Event class related to call audio output changes
 */
class AudioOutPutChanged(
    eventType: String,
    var newAudioOutput: Int
): VoipEvents(eventType)

package com.dormeren.smartms.lib.core.api_ktx.call.events

import com.dormeren.smartms.lib.core.api_ktx.call.camera.STWCamera
import com.dormeren.smartms.lib.core.network.voip.STWVCall

/**
 * Event class related to active Camera changed during a call
 */
class ActiveCameraChangeEvents(
    eventType: String,
    var call: STWVCall,
    var oldCamera: STWCamera?,
    var newCamera: STWCamera
): VoipEvents(eventType)

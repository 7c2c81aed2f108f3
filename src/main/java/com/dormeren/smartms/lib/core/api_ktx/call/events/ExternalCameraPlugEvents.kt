package com.dormeren.smartms.lib.core.api_ktx.call.events

import com.dormeren.smartms.lib.core.api_ktx.call.camera.STWExternalCamera

/**
 * External Camera events (attached or detached) during a call
 */
class ExternalCameraPlugEvents(
    eventType: String,
    var camera: STWExternalCamera?
): VoipEvents(eventType)

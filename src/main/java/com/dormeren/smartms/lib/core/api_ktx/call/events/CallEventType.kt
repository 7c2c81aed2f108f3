/*
 * Collects the string type tags for call-level events: audio output changes, camera switches,
 * external camera plugging and visitor channel updates. Unlike the other tag holders, its @Target
 * lets it annotate classes, functions, parameters and types. Because its retention is SOURCE, it
 * adds no runtime check.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.TYPE
)
annotation class CallEventType {
    companion object {
        const val AUDIO_OUTPUT_CHANGED = "call.audio.output.changed"
        const val ACTIVE_CAMERA_CHANGED = "camera.active.changed"
        const val EXTERNAL_CAMERA_ATTACHED = "external.camera.attached"
        const val EXTERNAL_CAMERA_DETACHED = "external.camera.detached"
        const val VISITOR_CHANNEL_DELETED = "call.feature.voip.call.visitor.channel.deleted"
        const val VISITOR_CHANNEL_INSERTED = "call.feature.voip.call.visitor.channel.inserted"
    }
}

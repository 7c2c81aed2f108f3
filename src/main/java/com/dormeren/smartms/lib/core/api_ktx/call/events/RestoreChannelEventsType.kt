/*
 * Start and end event-type strings for channel restoring; SOURCE retention drops the annotation
 * itself after compilation.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

@Retention(AnnotationRetention.SOURCE)
annotation class RestoreChannelEventsType{
    companion object {
        const val START_PROCESSING_RESTORE_CHANNEL = "voip.channel.restore.started"
        const val END_PROCESSING_RESTORE_CHANNEL = "voip.channel.restore.ended"
    }
}

/*
 * Visitor-channel inserted and deleted event-type strings; RUNTIME retention keeps the annotation
 * available to reflection.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

@Retention(AnnotationRetention.RUNTIME)
annotation class VisitorChannelEventsType {
    companion object {
        const val VISITOR_CHANNEL_INSERTED = "call.feature.voipcall.visitorchannel.inserted"
        const val VISITOR_CHANNEL_DELETED = "call.feature.voipcall.visitorchannel.deleted"
    }
}

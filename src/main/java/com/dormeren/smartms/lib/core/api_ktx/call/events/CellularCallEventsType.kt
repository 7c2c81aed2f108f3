/*
 * String tags for cellular call events: started, ended, missed and ringing. They share the
 * cell.call. prefix, which keeps them apart from the voip.session. tags.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

@Retention(AnnotationRetention.SOURCE)
annotation class CellularCallEventsType {
    companion object {
        const val CELL_CALL_STARTED = "cell.call.started"
        const val CELL_CALL_ENDED = "cell.call.ended"
        const val CELL_CALL_MISSED = "cell.call.missed"
        const val CELL_CALL_RINGING = "cell.call.ringing"
    }
}

/*
 * Event-type strings for the stages of a session transfer, from in-transfer and transferring,
 * through the transferee joining or refusing, to failure, abort, completion or success.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

@Retention(AnnotationRetention.SOURCE)
annotation class TransferEventType {
    companion object{
        const val VOIP_CALL_SESSION_IN_TRANSFER = "voip.session.in.transfer"
        const val VOIP_CALL_SESSION_TRANSFERRING = "voip.session.transferring"
        /**
         * Uses the state. prefix rather than voip.session; TransferFeature sets its type to this
         * string.
         */
        const val VOIP_CALL_SESSION_TRANSFER_FEATURE_CHANGED = "state.transfer.feature_changed"
        const val VOIP_CALL_SESSION_TRANSFEREE_JOINED = "voip.session.transferee.joined"
        const val VOIP_CALL_SESSION_TRANSFEREE_REFUSED = "voip.session.transferee.refused"
        const val VOIP_CALL_SESSION_TRANSFER_FAILED = "voip.session.transfer.failed"
        const val VOIP_CALL_SESSION_TRANSFER_ABORTED = "voip.session.transfer.aborted"
        const val VOIP_CALL_SESSION_TRANSFER_COMPLETED = "voip.session.transfer.completed"
        const val VOIP_CALL_SESSION_TRANSFER_SUCCESS = "voip.session.transfer.success"
    }
}

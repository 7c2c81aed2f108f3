/*
 * SIP phone event-type strings: one for connection-state updates, which SipPhoneConnectState uses,
 * and two for service start and stop.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

@Retention(AnnotationRetention.SOURCE)
annotation class SipPhoneEvents {
    companion object {
        const val SIP_PHONE_STATE = "sip.phone.state"
        const val SIP_PHONE_SERVICE_STARTED = "sip.phone.service.started"
        const val SIP_PHONE_SERVICE_STOPPED = "sip.phone.service.stopped"
    }
}

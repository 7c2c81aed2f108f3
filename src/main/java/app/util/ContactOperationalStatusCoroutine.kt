package app.util

import app.contact.listeners.SingleContactStatusCallback
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi

/**
 * Runs the lookup in the caller's coroutine context and passes the status to the callback there.
 */
suspend fun loadOperationalStatus(contactServerId: Long, callback: SingleContactStatusCallback) {
  val operationalStatus = STWContactApi.getOperationalStatusByServerId(contactServerId)
  callback(operationalStatus)
}

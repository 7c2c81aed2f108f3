/*
 * Suspends while STWContactApi fetches the operational status for a contact server id, then passes
 * the result, possibly null, to the callback.
 */
package app.util

import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWOperationalStatus

suspend fun loadOperationalStatus(contactServerId: Long, callback: (STWOperationalStatus?) -> Unit) {
  val operationalStatus = STWContactApi.getOperationalStatusByServerId(contactServerId)
  callback(operationalStatus)
}

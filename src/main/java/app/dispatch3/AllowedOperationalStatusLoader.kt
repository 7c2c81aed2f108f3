/*
 * Reads the operational statuses the user is allowed to set on the calling dispatcher, then passes
 * the list to the callback on the main thread.
 */
package app.dispatch3

import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWOperationalStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadAllowedOperationalStatusList(action: (statuses: List<STWOperationalStatus>) -> Unit) {
    var operationalStatuses = STWContactApi.getAllowedOperationalStatusList()
    withContext(Dispatchers.Main) {
        action.invoke(operationalStatuses)
    }
}

package app.dispatch3

import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWOperationalStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Same shape as the allowed-status loader: fetch first, then invoke the callback on the main
 * thread.
 */
suspend fun loadOperationalStatusList(action: (statuses: List<STWOperationalStatus>) -> Unit) {
    var operationalStatuses = STWContactApi.getOperationalStatusList()
    withContext(Dispatchers.Main) {
        action.invoke(operationalStatuses)
    }
}

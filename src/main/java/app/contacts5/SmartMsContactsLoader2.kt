/*
 * Collects the SmartMS contacts matching the view model's current query into a
 * SmartMsContactsCollector2, but only when public visibility is enabled. The query is read once,
 * when loading starts.
 */
package app.contacts5

import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi

internal class SmartMsContactsLoader2(private val viewModel: ContactListViewModel3) {
    suspend fun loadSmartMsContacts() {
        if (!viewModel.isPublicVisibilityEnabled.value) {
            return
        }
        val context = MainApplication.context
        val flow = STWContactApi.getSmartMSContactsAsFlow(context, viewModel.query.value)
        flow.collect(SmartMsContactsCollector2(viewModel))
    }
}

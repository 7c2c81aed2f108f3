/*
 * Collects the SmartMS contacts that match a query and sends each emitted list through the view
 * model's gate collector to onSmartMsContactsLoaded.
 */
package app.contacts5

import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi

internal suspend fun smartMsContactsLoader(
    query: String,
    viewModel: ContactSelectViewModel,
) {
    val context = MainApplication.context

    STWContactApi.getSmartMSContactsAsFlow(context, query)
        .collect(
            viewModel.gateFlowCollector({ list -> viewModel.onSmartMsContactsLoaded(list) }),
        )
}

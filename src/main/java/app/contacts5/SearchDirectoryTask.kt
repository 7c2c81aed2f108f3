package app.contacts5

import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The directory search ContactListViewModel3.searchDirectory launches on IO (a newer query cancels
 * the previous job): the same load as reloadDirectory's SmartMsContactsLoader2 — the public
 * visibility gated SmartMS contacts, handed to SmartMsContactsCollector2, which stores them as the
 * view model's directory contacts — but for the given [query] instead of the current one.
 */
internal class SearchDirectoryTask(
    private val viewModel: ContactListViewModel3,
    private val query: String,
    completion: Continuation<Any?>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Nothing is searched while public visibility is off, as for the reload.
        if (!viewModel.isPublicVisibilityEnabled.value) {
            return
        }
        STWContactApi.getSmartMSContactsAsFlow(MainApplication.context, query)
            .collect(SmartMsContactsCollector2(viewModel))
    }
}

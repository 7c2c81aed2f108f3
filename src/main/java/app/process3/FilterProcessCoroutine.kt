/*
 * Sends a filter value for the current tab and namespace, then resets the view model's filters if
 * the call returns true.
 */
package app.process3

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi

suspend fun FilterProcessCoroutine(context: Context, filterViewModel: FilterViewModel, namespaceId: Int, value: Any?) {
    if ((STWProcessApi.filter(context, filterViewModel.tabIndex, namespaceId, value))) {
        filterViewModel.resetFilters(context)
    }
}

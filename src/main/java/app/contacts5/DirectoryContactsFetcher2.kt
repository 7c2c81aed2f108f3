/*
 * Fetches one page of directory contacts for a query. It returns a list that is empty when the
 * result is an error, null, or has null data. The list size is logged in every case.
 */
package app.contacts5

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import logging.LogHelper

internal suspend fun directoryContactsFetcher2(
    query: String,
    offset: Int,
    limit: Int,
): ArrayList<Any?> {
    val arrayList = ArrayList<Any?>()
    when (val result = STWContactApi.getDirectoryContacts(query, offset, limit)) {
        is ApiResult.Error -> {}
        is ApiResult.Success -> {
            // The cast fixes the element type, and a null list adds nothing.
            val list = (result as ApiResult.Success<List<STWContact>?>).data
            if (list != null) {
                arrayList.addAll(list)
            }
        }
        null -> Unit
    }
    LogHelper.logValue(
        " results size: ",
        arrayList.size,
        STWLoggerHelper.LOGGER,
        Pair.create("ContactListViewModel", "getDirectoryContactsBy"),
        "CONTACT",
    )
    return arrayList
}

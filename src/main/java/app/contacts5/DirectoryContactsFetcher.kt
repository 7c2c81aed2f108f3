/*
 * Fetches one page of directory contacts that match a query, starting at offset and holding up to
 * limit entries, and returns them as a list.
 */
package app.contacts5

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

class DirectoryContactsFetcher(val query: String) {

    suspend fun fetch(offset: Int, limit: Int): List<STWContact> {
        val contactNodeList = mutableListOf<STWContact>()

        // An error, a null result and null data all produce an empty list, so callers cannot tell
        // a failure from no matches.
        when (val apiResult = STWContactApi.getDirectoryContacts(query, offset, limit)) {
            is ApiResult.Success -> apiResult.data?.let { contactNodeList.addAll(it) }
            is ApiResult.Error -> Unit
            null -> Unit
        }

        STWLoggerHelper.LOGGER.i(Pair.create("ContactViewModel", "getDirectoryContactsBy"), "CONTACT", " results size: ${contactNodeList.size}")

        return contactNodeList
    }

}

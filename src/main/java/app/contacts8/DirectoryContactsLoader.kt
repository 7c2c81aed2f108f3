/*
 * Loads one page of directory contacts for the query at the given offset and limit, and logs how
 * many came back.
 */
package app.contacts8

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

class DirectoryContactsLoader(
    private val query: String
) : suspend (Int, Int) -> List<STWSingleContact> {
    override suspend fun invoke(offset: Int, limit: Int): List<STWSingleContact> {
        val results: MutableList<STWSingleContact> = ArrayList()
        STWContactApi.getDirectoryContacts(query, offset, limit).let {
            // An error result, a null result and a success with null data all leave the list
            // empty.
            when (it) {
                is ApiResult.Success -> it.data?.let { keys ->
                    results.addAll(keys)
                }

                is ApiResult.Error -> Unit
                null -> Unit
            }
        }

        // The size is logged on every call, including for empty pages.
        STWLoggerHelper.LOGGER.i(
            Pair.create("PhoneContactsViewModel", "getDirectoryContactsBy"),
            "Contacts",
            " results size: ${results.size}"
        )

        return results
    }
}

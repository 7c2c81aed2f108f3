/*
 * Runs the removed-contacts sync for the given query and passes its result, unchanged, to the
 * callback once the suspending call returns.
 */
package app.contact

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.ApiResult

class ForwardApiResultCoroutine(
    val context: Context,
    val query: String,
    val callback: (result: ApiResult<Boolean>) -> Unit,
) {
    suspend fun run() {
        val result = InternalContactApi.syncRemovedContacts(
            context,
            query
        )
        callback(result)
    }
}

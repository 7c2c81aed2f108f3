/*
 * Fetches a contact group's remote update with the flag false and passes the result back.
 */
package app.contacts5

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun groupRemoteUpdate (context: Context, contactId: Long, callback: (ApiResult<*>) -> Unit) {
    val apiResult = STWContactApi.getGroupRemoteUpdate(context, contactId, false)
    // The callback runs on the main thread, whatever dispatcher the caller used.
    withContext(Dispatchers.Main){
        callback(apiResult)
    }
}

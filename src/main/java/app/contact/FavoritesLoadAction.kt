/*
 * Runs InternalContactApi.syncAddedContacts for a single number inside a coroutine and then passes
 * whatever result it returns to the callback.
 */
package app.contact

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.ApiResult

class FavoritesLoadAction(
    private val context: Context,
    private val number: String,
    private val resultCallback: (ApiResult<*>) -> Unit
) {

    suspend fun execute() {
        val result = InternalContactApi.syncAddedContacts(context, number)
        resultCallback.invoke(result)
    }

}

/*
 * Fetches remote details for a group by id through STWContactApi, then hands the ApiResult to a
 * callback on the main dispatcher.
 */
package com.dormeren.smartms.contact.viewModel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroupDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Context.getGroupRemoteUpdate(
    groupId: Long,
    resultCallback: (ApiResult<STWGroupDetails>) -> Unit,
) {
    val result =
        STWContactApi.getGroupRemoteUpdate(
            this,
            groupId,
            false,
        )
    // The fetch runs in the caller's coroutine context, but the callback always runs on
    // Dispatchers.Main.
    withContext(Dispatchers.Main) {
        resultCallback.invoke(result)
    }
}

/*
 * Fetches remote subscriber details for an international phone number through STWContactApi, then
 * hands the ApiResult to a callback on the main dispatcher.
 */
package com.dormeren.smartms.contact.viewModel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriberDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Context.getSubscriberRemoteUpdate(
    internationalPhoneNumber: String,
    resultCallback: (ApiResult<STWSubscriberDetails>) -> Unit,
) {
    val result =
        STWContactApi.getSubscriberRemoteUpdate(
            this,
            internationalPhoneNumber,
            false,
        )
    // Only this callback step is switched to Dispatchers.Main; the fetch above stays on the
    // caller's dispatcher.
    withContext(Dispatchers.Main) {
        resultCallback.invoke(result)
    }
}

package com.dormeren.smartms.lib.core.internal_ktx.contact

import app.contact.InternalContactApi
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.ApiResult

/**
 * Passes the result of InternalContactApi.syncAddedContacts straight to the callback, once per call,
 * after that suspending call returns.
 */
internal suspend fun addContact(context: Context, contactIdentifier: String, callback: (ApiResult<Boolean>) -> Unit) {
    callback(InternalContactApi.syncAddedContacts(context, contactIdentifier))
}

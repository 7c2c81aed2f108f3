/*
 * Runs the contact use case's add-or-remove call for one contact and hands its result to the
 * optional callback only when that result is not null.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import app.contact2.ContactUseCase
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

internal suspend fun addOrRemoveContactWithCallback(
    context: Context,
    stwContact: STWContact,
    onAddRemoveContactApiResult: ((ApiResult<Boolean>?) -> Unit)?
) {
    // A null result skips the callback entirely, so the caller cannot tell it apart from having
    // passed no callback.
    ContactUseCase.addOrRemoveContact(context, stwContact).let { apiResult ->
        if (apiResult != null) onAddRemoveContactApiResult?.let { it(apiResult) }
    }
}

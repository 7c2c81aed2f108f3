/*
 * Looks up one contact by international phone number through STWContactApi and passes the nullable
 * result to an optional callback.
 */
package com.dormeren.smartms.contact.viewModel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

fun Context.getContact(
    identifier: String,
    callback: ((STWContact?) -> Unit)?,
) {
    val contact =
        STWContactApi.getContactByInternationalPhoneNumber(
            this,
            identifier,
        )
    // With a null callback the lookup still runs and its result is dropped.
    callback?.invoke(contact)
}

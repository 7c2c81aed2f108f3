package app.contacts5

import android.content.Context
import app.contact2.ContactUseCase
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

class AddContactTask(val context2: Context, val contact2: STWContact, val callback2: ((ApiResult<Boolean>?) -> Unit)?) {

    suspend fun run() {
        // Add or remove the contact, then hand the result to the callback
        val apiResult = ContactUseCase.addOrRemoveContact(context2, contact2)
        // With a null callback the result is dropped, though the add or remove still happens.
        callback2?.invoke(apiResult)

    }

}

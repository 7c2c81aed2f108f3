/*
 * Watches the contact for an international phone number on the IO dispatcher and passes each
 * distinct emission to GroupOrSingleContactCollector built with 1.
 */
package app.voip.onetoone

import kotlinx.coroutines.flow.distinctUntilChanged
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn

suspend fun fetchContactByPhoneSuspend(context: Context, phoneNumber: String, repository: GroupCallRepositoryImp) {
    val flow = STWContactApi
        .getContactByInternationalPhoneNumberAsFlow(context, phoneNumber)

    // When the contact API returns a null flow, nothing is collected.
    flow?.distinctUntilChanged()?.flowOn(Dispatchers.IO)?.collect(GroupOrSingleContactCollector(repository, 1))
}

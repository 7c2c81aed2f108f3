package app.voip.onetoone

import Fn.x0_2
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn

suspend fun fetchContactByPhoneSuspend(context: Context, phoneNumber: String, repository: GroupCallRepositoryImp) {
    val flow = STWContactApi
        .getContactByInternationalPhoneNumberAsFlow(context, phoneNumber)

    // A null flow from the phone-number lookup skips collection entirely, so no contact is
    // published.
    flow?.let { x0_2.p(it) }?.flowOn(Dispatchers.IO)?.collect(GroupOrSingleContactCollector(repository, 1))
}

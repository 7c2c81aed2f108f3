/*
 * Watches the contact of the group named by the first recipient and passes each distinct emission,
 * read on IO, to GroupCollector.
 */
package app.voip.onetoone

import kotlinx.coroutines.flow.distinctUntilChanged
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn

suspend fun fetchGroupContactSuspend(context: Context, recipients: List<*>, repository: GroupCallRepositoryImp) {
    // The list must be non-empty and start with an STWRecipientGroup, or the index or cast throws.
    val firstChild = recipients[0] as STWRecipientGroup
    val groupId = firstChild.groupId

    STWContactApi.getContactByGroupIdAsFlow(context, groupId)
        ?.distinctUntilChanged()
        ?.flowOn(Dispatchers.IO)
        ?.collect(GroupCollector(repository))
}

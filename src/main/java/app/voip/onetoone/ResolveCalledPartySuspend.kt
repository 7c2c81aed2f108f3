/*
 * Finds the called party by watching the contact for a backend group id, or, with no identifier,
 * from the call's conversation thread; with neither, nothing happens.
 */
package app.voip.onetoone

import kotlinx.coroutines.flow.distinctUntilChanged
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn

suspend fun resolveCalledPartySuspend(backendIdentifier: String?, context: Context, repository: GroupCallRepositoryImp, call: STWVCall) {
    val backendIdentifierNotNull = backendIdentifier
    if (backendIdentifierNotNull != null) {
        // The identifier must parse as a Long; toLong throws NumberFormatException otherwise.
        STWContactApi.getContactByGroupIdAsFlow(context, backendIdentifierNotNull.toLong())
            ?.distinctUntilChanged()
            ?.flowOn(Dispatchers.IO)
            ?.collect(GroupOrSingleContactCollector(repository, 0))
    } else {
        val threadId = call.threadId
        if (threadId != null) {
            repository.computeCalledPartyFromThread(threadId.toInt(), context)
        }
    }
}

package com.dormeren.smartms.lib.core.internal_ktx.call

import android.content.Context
import android.util.Pair
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.OperationResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.RemoteSearchException
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ContactErrorKt
import com.dormeren.smartms.lib.core.data.sync.item.SearchFullCompanyContactsResult
import com.dormeren.smartms.lib.logger.Logger
import events.CallEvents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import app.di.PreferenceStore
import remote.RemoteSearchRequest
import session.SessionHolder
import utils.mergeLists

/**
 * Returns null for an empty search, a guest session or an unparsable null body, so callers must
 * treat null as "no remote result" rather than an error.
 */
private suspend fun getRemoteVisitorChannel(
    context: Context?, search: String?
): OperationResult<List<STWVoipChannel>>? {
    if (search.isNullOrEmpty()) {
        return null
    }
    return withContext(Dispatchers.IO) {
        // Guests are checked before any request is sent, so they never reach the server.
        if (SessionHolder.isGuest(context)) {
            Logger.i(Pair.create("CallManagerKt", "getRemoteContacts"), "VOIP|VOIP_Call",
                "Search in full company contacts is not allowed for guests"
            )
            return@withContext null
        }
        val httpResponse = RemoteSearchRequest(search, 1).execute()
        // 17 is the success code of the search response
        if (httpResponse.code == 17) {
            Logger.d(Pair.create("CallManagerKt", "getRemoteContacts"), "VOIP|VOIP_Call", "Success search for contact")
            val resultToParse = httpResponse.body.toString()
            Logger.d(Pair.create("CallManagerKt", "getRemoteContacts"), "VOIP|VOIP_Call", "resultToParse = $resultToParse")

            val searchContactItem: SearchFullCompanyContactsResult?
            try {
                searchContactItem = GsonBuilder().create()
                    .fromJson(resultToParse, SearchFullCompanyContactsResult::class.java)
            } catch (e: JsonSyntaxException) {
                Logger.e(Pair.create("CallManagerKt", "getRemoteContacts"), e, "VOIP|VOIP_Call", "Error when parsing contact search result")
                return@withContext OperationResult.error(ContactErrorKt.ErrorCode.FAILED_SEARCH, e)
            }

            if (searchContactItem == null){
                Logger.d(Pair.create("CallManagerKt", "getRemoteContacts"), "VOIP|VOIP_Call", "searchContactItem is null")
                return@withContext null
            }
            val voipChannels = ArrayList<STWVoipChannel>()
            // A result without groups still succeeds with an empty list.
            searchContactItem.groups?.map { groupItem ->
                CallEvents.mapGroupToVoipChannel(groupItem)
            }?.let { voipChannels.addAll(it) }

            OperationResult.success(voipChannels)
        } else {
            OperationResult.error(ContactErrorKt.ErrorCode.FAILED_SEARCH, RemoteSearchException())
        }
    }
}

/**
 * Emits the local list first, then at most one merged list if the remote search succeeds;
 * collectors can see one or two emissions.
 */
fun searchChannelAsFlow(
    context: Context, activeFirst: Boolean, activeChannelOrderedByLevel: Boolean, search: String?
): Flow<List<STWVoipChannel>?> = flow {
    // search in local channel list
    var localChannels = CallEvents.getListOfAllVoipChannels(
        context,
        activeFirst,
        activeChannelOrderedByLevel,
        search
    )
    emit(localChannels)

    // search in full company contacts if the search starts with the visitor channel prefix
    // in order to activate search operation through remote server
    var minimumLengthConfig = if (!PreferenceStore.get(context)
            .getBoolean("AllowSearchContacts", false)
    ) {
        null
    } else {
        PreferenceStore.get(context)
            .getString("visitorChannelPrefix", null)
    }
    // Matching is case-sensitive: "VIS12" does not start with prefix "vis".
    if (search.isNullOrEmpty() || minimumLengthConfig.isNullOrEmpty() || !search.startsWith(
            minimumLengthConfig,
            false
        )
    ) return@flow

    // Remote errors are silently dropped, leaving only the local emission.
    val operationResultVisitorChannels = getRemoteVisitorChannel(context, search)
    if (operationResultVisitorChannels != null && operationResultVisitorChannels.status == OperationResult.Status.SUCCESS){
        //construct a list of local channels IDs
        val localChannelsIds = localChannels?.map { stwVoipChannel ->
            stwVoipChannel.channelSessionId
        }
        // If localChannels is null, localChannelsIds is null and the comparison yields false for
        // null == false, so every remote channel is filtered out.
        val visitorChannels = operationResultVisitorChannels.data?.filter {
            // Drops remote channels already present locally, e.g. local ids [a, b] with remote [b,
            // c] keeps only c.
            localChannelsIds?.contains(it.channelSessionId) == false
        }
        //merge local channels with visitor channels
        localChannels = mergeLists(localChannels, visitorChannels)
        emit(localChannels)
    }
}

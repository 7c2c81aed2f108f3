package com.dormeren.smartms.lib.core.internal_ktx.call

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.OperationResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import app.di.PreferenceStore
import app.util4.mergeLists
import app.voip.VoipChannelDataProvider
import app.voip2.getRemoteContacts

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
    // The search itself (guest check, request, parsing, visitor-channel mapping and caching)
    // stands in app.voip2.getRemoteContacts.
    return withContext(Dispatchers.IO) {
        if (context == null) null else getRemoteContacts(context, search)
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
    var localChannels: List<STWVoipChannel>? = VoipChannelDataProvider.loadVoipChannels(
        context,
        activeFirst,
        activeChannelOrderedByLevel,
        search
    )
    emit(localChannels)

    // search in full company contacts if the search starts with the visitor channel prefix
    // in order to activate search operation through remote server
    var minimumLengthConfig = if (!PreferenceStore.getPreferences(context)
            .getBoolean("AllowSearchContacts", false)
    ) {
        null
    } else {
        PreferenceStore.getPreferences(context)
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
        @Suppress("UNCHECKED_CAST")
        localChannels = mergeLists(localChannels, visitorChannels) as List<STWVoipChannel>?
        emit(localChannels)
    }
}

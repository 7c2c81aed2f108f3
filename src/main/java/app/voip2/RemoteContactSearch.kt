/*
 * Searches the company directory on the server for a text pattern and turns the returned groups
 * into visitor STWVoipChannel objects. Guests get null without any request. A response of type 17
 * is parsed from JSON with Gson. Each group is mapped to a channel and also stored in
 * CallManager.cache under its group ID, so later lookups by ID can find it. Any other response
 * type or a JSON syntax error becomes a FAILED_SEARCH error.
 */
package app.voip2

import android.content.Context
import android.util.Pair
import app.invite.ContactSearchRequest
import com.google.gson.JsonSyntaxException
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.OperationResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.RemoteSearchException
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ContactErrorKt.ErrorCode
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.google.gson.GsonBuilder
import com.dormeren.smartms.lib.core.data.sync.item.SearchFullCompanyContactsResult
import com.dormeren.smartms.lib.logger.Logger

/** Recherche dans les contacts complets de l'entreprise sur le serveur. */
suspend fun getRemoteContacts(context: Context, pattern: String): OperationResult<List<STWVoipChannel>>? {
    // Guests get null, not an error result, so callers must handle both a null return and an
    // error.
    if (STWAccountManager.getInstance().isGuest(context)) { Logger.i(Pair.create("CallManagerKt", "getRemoteContacts"), "VOIP|VOIP_Call", "Search in full company contacts is not allowed for guests"); return null }
    val result = ContactSearchRequest(pattern).execute()
    // Only type 17 counts as success; every other type falls through to the final else and returns
    // a FAILED_SEARCH error wrapping a RemoteSearchException.
    if (result.type == 17) {
        Logger.d(Pair.create("CallManagerKt", "getRemoteContacts"), "VOIP|VOIP_Call", "Success search for contact")
        // The template turns null data into the text "null", which Gson parses to null, so that
        // case reaches the null check below instead of throwing.
        val json = "${result.data}"
        Logger.d(Pair.create("CallManagerKt", "getRemoteContacts"), "VOIP|VOIP_Call", "resultToParse = $json")
        val searchContactItem = try { GsonBuilder().create().fromJson(json, SearchFullCompanyContactsResult::class.java) }
        catch (e: JsonSyntaxException) { Logger.e(Pair.create("CallManagerKt", "getRemoteContacts"), e, "VOIP|VOIP_Call", "Error when parsing contact search result"); return OperationResult.error(ErrorCode.FAILED_SEARCH, e) }
        if (searchContactItem == null) { Logger.d(Pair.create("CallManagerKt", "getRemoteContacts"), "VOIP|VOIP_Call", "searchContactItem is null"); return null }
        val remoteVoipChannels = mutableListOf<STWVoipChannel>()
        // Null groups give a successful empty list, not an error.
        searchContactItem.groups?.let { groups -> remoteVoipChannels.addAll(groups.map {
            val stwVoipChannel = STWVoipChannel()
            // A group counts as denied only when both deny flags are true; either flag alone
            // leaves transmission allowed.
            val isGroupDenied = (it.isGroupDenyTransmission && it.isExceptionDenyTransmission)
            stwVoipChannel.isVisitorChannel = true; stwVoipChannel.channelSessionId = it.groupId
            stwVoipChannel.channelPriorityLevel = it.priority; stwVoipChannel.channelDisplayName = it.name
            stwVoipChannel.isChannelDeniedToTransmission = isGroupDenied; stwVoipChannel.isLinkedChannel = it.isExternalLinkChannel
            // The cache key is the group ID as a string, so a repeated ID overwrites the earlier
            // cached channel.
            CallManager.cache.put(it.groupId.toString(), stwVoipChannel); stwVoipChannel
        }) }
        return OperationResult.success(remoteVoipChannels)
    } else return OperationResult.error(ErrorCode.FAILED_SEARCH, RemoteSearchException())
}

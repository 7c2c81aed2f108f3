/*
 * Reads and writes VOIP channel rows and their paired group contacts through the Room DAOs. After
 * each write that changed rows it resets or trims the two voip channel caches in CacheHolder,
 * holder and state, so later reads reload from the database. List reads join voip_channel with
 * contacts on channel_session_id = contact_group_id, either as raw builder queries or as
 * VoipChannelQueries queries, then map the rows to STWVoipChannel. Favorite changes are written
 * locally first, then queued as a stored AsyncHttpRequestEntity and posted at once when the device
 * is connected.
 */
package app.voip

import android.content.ContentValues
import android.content.Context
import android.util.Pair
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import app.shared.FavoritesSyncRequest
import database.DatabaseProvider
import app.data.entity.AsyncHttpRequestEntity
import app.data.entity.ContactEntity
import app.contacts.LocalDao
import app.data.entity.VoipChannelEntity
import app.data.entity.LiteGroupChannel
import app.data.entity.LiteVoipChannelApiHolder
import app.download.HttpRequestWrapper
import app.download.HttpResult
import app.download.UrlProvider
import app.json.JsonSerializer
import device2.NetworkComponent
import device2.NetworkManager
import app.di.PreferenceStore
import app.giphy.util.ContactsUpdater
import core.SdkEnvironment
import com.dormeren.smartms.voip.util.sortedByChannelName
import app.media.StringUtil
import app.voip2.CallManager
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.events.VisitorChannelInserted
import com.dormeren.smartms.lib.core.api_ktx.call.events.VisitorChannelItemInserted
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.VoipChannelMapper
import com.dormeren.smartms.lib.core.data.provider.CacheHolder
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.logger.Logger
import java.util.Locale
import java.util.regex.Pattern

@Suppress("unused", "LocalVariableName")
object VoipChannelDataProvider {

    /**
     * Log tag that every Logger call here pairs with its method name.
     */
    private const val TAG = "VoipChannelDataProvider"
    /**
     * Log category string passed to most Logger calls in this object.
     */
    private const val VOIP = "VOIP|VOIP_Channel"

    @JvmStatic
    fun updateVoipChannel(context: Context, voipChannelEntity: VoipChannelEntity) {
        Logger.d(Pair.create(TAG, "updateVoipChannel"), VOIP, "update  voipChannelEntity ")
        // The DAO update returns the number of changed rows, which the check below tests.
        val i = DatabaseProvider.getInstance(context).voipChannelDao().update(voipChannelEntity)
        // Both voip channel caches are reset only when the update actually changed a row.
        if (i > 0) {
            val cacheHolder = CacheHolder.getInstance()
            (cacheHolder.holder as ItemCache<*>).reset()
            (cacheHolder.state as ItemCache<*>).reset()
        }
    }

    @JvmStatic
    fun clearContactMembership(context: Context, stwChannelSessionId: String?) {
        // A blank or null id ends the call before any database access.
        if (StringUtil.isBlank(stwChannelSessionId)) {
            return
        }
        // clearMembership's row count is widened to Long so it can be compared with 1L; the let
        // leaves it null only for a null id, which the blank check already ruled out.
        val channelChange: Long? = stwChannelSessionId?.let {
            DatabaseProvider.Companion.getInstance(context).voipChannelDao()
                    .clearMembership(it).toLong()
        }
        // The contact is touched only when exactly one channel row changed; zero or several
        // changed rows skip it.
        if (channelChange == 1L) {
            (CacheHolder.getInstance().state as ItemCache<*>).remove(stwChannelSessionId)
            if (!StringUtil.isBlank(stwChannelSessionId)) {
                // The channel session id is reused as a contact id, so a non-numeric id throws
                // NumberFormatException here.
                val contact = DatabaseProvider.Companion.getInstance(context).contactDao()
                        .getContactById(stwChannelSessionId!!.toLong())
                // Only a contact still flagged as a member is written, so a second call for the
                // same id does no contact update.
                if (contact != null && contact.isMember == 1L) {
                    val value = ContentValues()
                    value.put("is_member", 0)
                    contact.isMember = 0L
                    val updated = DatabaseProvider.Companion.getInstance(context).contactDao().update(contact)
                    // The contact data cache is keyed by the system contact id, not by the channel
                    // session id.
                    if (updated > 0) {
                        ContactDataProvider.getInstance()
                                .resetAndRemoveContactDataCache(contact.systemContactId.toString())
                    }
                }
            }
        }
    }

    @JvmStatic
    fun addVisitorChannelAndContact(context: Context, visitorChannelId: Long): Boolean {
        val channelEntity = DatabaseProvider.Companion.getInstance(context).voipChannelDao()
                .getById(visitorChannelId)
        if (channelEntity == null) {
            Logger.d(Pair.create(TAG, "addVisitorChannelAndContact"), VOIP, "add visitor VoiChannel in DB")
            val eventBus = CallManager
            // The channel data comes from the in-memory call cache, not from the server.
            val stwVoipChannelItem = CallManager.cache
                    .get(visitorChannelId) as STWVoipChannel?
            if (stwVoipChannelItem != null) {
                // The channelPriorityLevel!! throws if the cached channel has no priority level.
                val entity = VoipChannelEntity(
                        channelSessionId = visitorChannelId,
                        activeChannel = 1L,
                        multiChannelLevel = stwVoipChannelItem.channelPriorityLevel!!,
                        visitorChannel = 1
                )
                val channelGroupName = stwVoipChannelItem.channelDisplayName
                Logger.d(Pair.create(TAG, "addVisitorChannelAndContact"), "CONTACT|CONTACT_DB_OPERATION",
                        "stwVoipChannelItem channel session id  = " + visitorChannelId)
                // A group contact is built only when this lookup finds none; otherwise contact
                // stays null and only the channel row is newly built.
                val contactId = DatabaseProvider.Companion.getInstance(context).contactDao()
                        .getContactById(stwVoipChannelItem.channelSessionId)
                var contact: ContactEntity? = null
                // no contact exists yet for this channel group, create one
                if (contactId == null) {
                    val channelName = channelGroupName ?: ""
                    val normalizedName = StringUtil.removeAccents(channelName) ?: ""
                    val nameGroup = if (channelName.isNotEmpty())
                        // sortKey is the first letter in upper case, for example "sales" gives
                        // "S"; an empty name gives null.
                        channelName.uppercase(Locale.getDefault()).substring(0, 1) else null
                    val phoneNumber = ""
                    // The channel's group contact row, as getOrCreateSharedChannelAndContact builds
                    // the shared channel's (the decompiled positional form matched no constructor).
                    contact = ContactEntity(
                            displayName = channelName, normalizedName = normalizedName, sortKey = nameGroup,
                            version = phoneNumber, contactGroupName = channelName,
                            contactGroupId = visitorChannelId, contactType = 1
                    )
                    Logger.d(Pair.create(TAG, "addVisitorChannelAndContact"), "CONTACT|CONTACT_DB_OPERATION",
                            "contact group name = " + contact.contactGroupName)
                }
                // Both events are sent only after the insert call returns, with one event carrying
                // the entity and one carrying just the id.
                DatabaseProvider.Companion.getInstance(context).voipChannelDao().insertChannelAndContact(entity, contact)
                eventBus.dispatchEvent(VisitorChannelInserted(entity, "call.feature.voip.call.visitor.channel.inserted"))
                eventBus.dispatchEvent(VisitorChannelItemInserted(visitorChannelId, "call.feature.voipcall.visitorchannel.inserted"))
            } else {
                Logger.w(Pair.create(TAG, "addVisitorChannelAndContact"), VOIP, "visitor channel not existing in cache !")
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun getVoipChannelBySessionId(context: Context, sessionId: String): STWVoipChannel? {
        // remove the "group:" prefix before looking up the channel
        var newChannelId = sessionId.replaceFirst("group:", "")
        // Only ids ending in "-" go through the company id rewrite below.
        if (newChannelId.endsWith("-")) {
            val sharedPrefs = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
            val companyId = sharedPrefs.getString("companyId", "")

            newChannelId = newChannelId.replaceFirst("-$companyId", "-1")
        }
        // A session id that is not a number after rewriting returns null without querying.
        return DatabaseProvider.Companion.getInstance(context).voipChannelDao()
                .getById(newChannelId.toLongOrNull() ?: return null)?.let { STWVoipChannel(it) }
    }

    suspend fun searchVoipChannels(context: Context, keyword: String?): MutableList<STWVoipChannel>? {
        // The keyword is passed as a bound argument. A null keyword throws
        // here.
        val keyword = keyword!!
        var keywordTemp = keyword
        // escape user input for LIKE query
        if (keywordTemp.contains("_")) {
            // The LIKE clause declares § as its escape character, so "_" and "%" in user input are
            // escaped to match literally instead of as wildcards.
            keywordTemp = StringUtil.escapeWildcard(keywordTemp, "_")
        }
        val statement = "voip_channel, contacts"
        // The two tables are joined through the where clause, pairing each channel with its group
        // contact.
        val where = "channel_session_id = contact_group_id AND normalized_name like ? ESCAPE '§'"
        var kywd = keywordTemp
        if (kywd.contains("%")) {
            kywd = StringUtil.escapeWildcard(keywordTemp, "%")
        }
        val normalizedKeyword = StringUtil.removeAccents(kywd)
        // The keyword is wrapped in "%" on both sides, so "ab" matches any normalized name
        // containing "ab".
        val whereArgs = arrayOf("%$normalizedKeyword%")
        val orderBy = "UPPER(normalized_name) ASC"
        val query = SupportSQLiteQueryBuilder.builder(statement)
                .columns(LocalDao.voipChannelColumns)
                .selection(where, whereArgs)
                .orderBy(orderBy)
                .create()
        return DatabaseProvider.Companion.getInstance(context).voipChannelDao()
                .getChannelsWithGroup(query)?.map { VoipChannelMapper.toSTWVoipChannel(it) } as MutableList<STWVoipChannel>?
    }

    suspend fun getFavoriteVoipChannels(
        context: Context, searchable: Boolean,
        active: Boolean, keyword: String?
    ): MutableList<STWVoipChannel>? {
        Logger.i(Pair.create(TAG, "getListOfAllFavoriteVoipChannels"), VOIP, "get list of  favorite  " + "channels ")
        // favoritesOnly = true limits the shared query builder to favorite channels.
        val query: SupportSQLiteQuery = VoipChannelQueries.query(searchable, active, keyword, favoritesOnly = true)
        return DatabaseProvider.Companion.getInstance(context).voipChannelDao()
                .getChannelsWithGroup(query)?.map { STWVoipChannel(it) } as MutableList<STWVoipChannel>?
    }

    suspend fun updateFavoriteChannel(
        context: Context,
        increaseList: List<Long>?, decreaseList: List<Long>?,
        callback: ((ApiResult<Any?>) -> Unit)?
    ) {
        // the company's own channel id is replaced by -1
        val companyChannelId = ("-" + PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                .getString("companyId", "")).toLong()
        // With companyId "25", companyChannelId is -25, so [-25, 7] becomes [-1, 7]; null lists
        // stay null.
        val increaseListTemp = increaseList?.map { id ->
            if (id == companyChannelId) -1L else id
        }
        val decreaseListTemp = decreaseList?.map { id ->
            if (id == companyChannelId) -1L else id
        }
        val result = DatabaseProvider.Companion.getInstance(context).voipChannelDao()
                .updateFavorites(increaseListTemp, decreaseListTemp)
        Logger.d(Pair.create(TAG, "updateFavoriteChannel"), VOIP, "result  =$result")
        // Caches are reset and the callback gets Success only if either list changed rows;
        // otherwise the callback is never invoked.
        if (result.first > 0 || result.second > 0) {
            val cacheHolder = CacheHolder.getInstance()
            (cacheHolder.holder as ItemCache<*>).reset()
            (cacheHolder.state as ItemCache<*>).reset()
            callback?.invoke(ApiResult.Success(null))
        }
        // The server sync runs whatever the local result was, and receives only the increase list.
        sendFavoriteHttpRequest(context, increaseListTemp)
    }

    fun sendFavoriteHttpRequest(
        context: Context,
        favoritesList: List<Long>?
    ) {
        Logger.d(Pair.create(TAG, "sendFavoriteHttpRequest"), "MY_BUSINESS",
                "favoritesList = $favoritesList"
        )
        // The contact_favorite body form: a channel is sent as its group (ContactId = channel id, IsGroup true), all IsFavorite true.
        val favoritePayload = FavoritesSyncRequest(ArrayList(favoritesList.orEmpty().map { "group:$it" }), ArrayList())

        // Without a base URL the method returns before anything is stored or sent.
        val url = ContactsUpdater.getBaseUrl()?.append("/contact_favorite")?.toString() ?: return
        val request = AsyncHttpRequestEntity(
                null,
                "CHANNEL",
                4,
                url,
                "",
                favoritePayload.toFavoritesJson(),
                System.currentTimeMillis()
        )

        // The request is stored before sending so it survives a failed or deferred attempt; its
        // generated row id is kept on the entity so the delete calls below can find it.
        request._id = DatabaseProvider.getInstance(context).asyncHttpRequestDao().insert(request)

        // Offline, the stored row is left for HttpRetryManager, which is registered to react when
        // the network returns.
        if (!NetworkManager.isConnected()) {
            Logger.d(Pair.create(TAG, "sendFavoriteHttpRequest"), VOIP,
                    "listen to network until become available then start retry request")
            NetworkManager.getInstance().registerNetworkReceiver(NetworkComponent.HttpRetryManager)
        } else {
            // response codes: 17 success, 18 error from server, 19 failed
            var httpResult = HttpResult()
            try {
                val response = HttpRequestWrapper(1).performRequest("POST",
                        ArrayList<Any>(),
                        favoritePayload.toFavoritesJson(),
                        true,
                        UrlProvider { null })
                // A null response or empty body counts as a failure and gets code 19.
                val str = response?.data?.toString()
                httpResult = response ?: HttpResult()
                if (!str.isNullOrEmpty()) {
                    // A JSON body with an "error" key counts as a server refusal; any other
                    // non-empty body counts as success.
                    val favoriteResponse = JsonSerializer().fromJson(Map::class.java, str)
                    if (favoriteResponse.containsKey("error")) {
                        httpResult.responseCode = 18
                    } else {
                        httpResult.responseCode = 17
                    }
                } else {
                    httpResult.responseCode = 19
                }
            } catch (e: java.lang.Exception) {
                Logger.e(Pair.create("FavoriteChannelRequest", "execute"), e, "NETWORK|HTTP", "Error")
                // A thrown exception also leaves the request stored for retry.
                httpResult.responseCode = 19
            }
            Logger.i(Pair.create(TAG, "sendFavoriteHttpRequest"), "CONTACT",
                    "httpResult?.type = ${httpResult.responseCode}")
            // Codes 17 and 18 both delete the stored request, so a server refusal is not retried;
            // only other codes keep it queued.
            when (httpResult.responseCode) {
                17 -> {
                    Logger.i(Pair.create(TAG, "sendFavoriteHttpRequest"), VOIP, "Synchronization success")
                    DatabaseProvider.getInstance(context).asyncHttpRequestDao().delete(request)
                }
                18 -> {
                    Logger.w(Pair.create(TAG, "sendFavoriteHttpRequest"), VOIP, "Synchronization failed from server")
                    Logger.d(Pair.create(TAG, "updateFavoriteChannel"), VOIP, "sendFavoriteHttpRequest")
                    DatabaseProvider.getInstance(context).asyncHttpRequestDao().delete(request)
                }
                else -> {
                    Logger.i(Pair.create(TAG, "sendFavoriteHttpRequest"), VOIP, "Synchronization failed, need retry...")
                }
            }
        }
    }

    suspend fun setChannelsFavorite(context: Context, favorite: Boolean, elementsId: List<Long?>): Int {
        Logger.i(Pair.create(TAG, "updateFavoriteChannel"), VOIP, "add or remove channels from favorite list  ")
        // Both voip channel caches are reset only when at least one row changed.
        val count = DatabaseProvider.Companion.getInstance(context).voipChannelDao().setFavorites(favorite, elementsId)
        if (count > 0) {
            val cacheHolder = CacheHolder.getInstance()
            (cacheHolder.holder as ItemCache<*>).reset()
            (cacheHolder.state as ItemCache<*>).reset()
        }
        return count
    }

    suspend fun getSortedVoipChannels(
        context: Context,
        activeChannel: Boolean,
        multiChannel: Boolean
    ): MutableList<STWVoipChannel>? {

        // Only channels that were activated at least once, having a non-null
        // last_activation_start_date, are listed.
        val query = SupportSQLiteQueryBuilder.builder("voip_channel, contacts")
                .columns(LocalDao.voipChannelColumns)
                .selection("last_activation_start_date is not null  AND channel_session_id = contact_group_id", null)
                .orderBy(if (activeChannel) {
                    // In the multi-channel order, inactive rows get NULL from the CASE, and SQLite
                    // sorts NULL last in DESC, so active channels come first by level.
                    if (multiChannel) {
                        "CASE WHEN active_channel IS 1 THEN multi_channel_level END DESC " +
                                ", last_activation_start_date DESC" +
                                " , UPPER(contact_group_name) ASC "
                    } else {
                        "active_channel DESC " +
                                ", last_activation_start_date DESC" +
                                " , UPPER(contact_group_name) ASC"
                    }
                } else {
                    "last_activation_start_date DESC, " +
                            " UPPER(contact_group_name) ASC"
                }
                )
                .create()

        // The SQL order is refined in memory by sortedByChannelName using the same two flags.
        return DatabaseProvider.Companion.getInstance(context).voipChannelDao()
                .getChannelsWithGroup(query)?.map { VoipChannelMapper.toSTWVoipChannel(it) }
                ?.let {
                    (if (activeChannel) (it as MutableList<STWVoipChannel>).sortedByChannelName(multiChannel) else (it as MutableList<STWVoipChannel>).sortedByChannelName())
                } as MutableList<STWVoipChannel>?
    }

    suspend fun getVoipChannelsByName(
        context: Context, keyword: String?
    ): MutableList<STWVoipChannel>? {
        // The keyword is passed as a bound argument. A null keyword throws
        // here.
        val keyword = keyword!!
        // Same escaping as searchVoipChannels: "_" first, then "%", each escaped for the § escape
        // character.
        var keywordTemp = keyword
        // escape user input for LIKE query
        if (keywordTemp.contains("_")) {
            keywordTemp = StringUtil.escapeWildcard(keywordTemp, "_")
        }
        val statement = "voip_channel, contacts"
        val where = "last_activation_start_date is not null  AND channel_session_id = contact_group_id AND normalized_name like ? ESCAPE '§'"
        var kywd = keywordTemp

        if (kywd.contains("%")) {
            kywd = StringUtil.escapeWildcard(keywordTemp, "%")
        }
        val normalizedKeyword = StringUtil.removeAccents(kywd)
        val whereArgs = arrayOf("%$normalizedKeyword%")
        // Unlike searchVoipChannels, this query lists only activated channels and orders names
        // descending.
        val orderBy = "UPPER(normalized_name) DESC"
        val query = SupportSQLiteQueryBuilder.builder(statement)
                .columns(LocalDao.voipChannelColumns)
                .selection(where, whereArgs)
                .orderBy(orderBy)
                .create()
        return DatabaseProvider.Companion.getInstance(context).voipChannelDao()
                .getChannelsWithGroup(query)?.map { VoipChannelMapper.toSTWVoipChannel(it) }
                 as MutableList<STWVoipChannel>?
    }

    suspend fun loadVoipChannels(
        context: Context,
        splitActiveChannelsFirst: Boolean,
        sortByChannelLevel: Boolean,
        searchCriteria: String?
    ): MutableList<STWVoipChannel>? {
        // A null query from VoipChannelQueries makes the whole result null; toMutableList returns
        // a new list for the caller.
        return VoipChannelQueries.query(
                splitActiveChannelsFirst, sortByChannelLevel, searchCriteria
        )?.let { query ->
            DatabaseProvider.Companion.getInstance(context).voipChannelDao().getChannelsWithGroup(query)
                    .let { withGroups(context, it) }.let {
                        (if (splitActiveChannelsFirst) (it as MutableList<STWVoipChannel>).sortedByChannelName(sortByChannelLevel) else (it as MutableList<STWVoipChannel>).sortedByChannelName())
                    }
        }?.toMutableList()
    }

    suspend fun loadActiveVoipChannels(
        context: Context,
        splitActiveChannelsFirst: Boolean,
        sortByChannelLevel: Boolean,
        searchCriteria: String?
    ): MutableList<STWVoipChannel>? {
        // The extra true argument is the only difference from loadVoipChannels.
        return VoipChannelQueries.query(
                splitActiveChannelsFirst, sortByChannelLevel, searchCriteria, true
        )?.let { query ->
            DatabaseProvider.Companion.getInstance(context).voipChannelDao().getChannelsWithGroup(query)
                    .let { withGroups(context, it) }.let {
                        (if (splitActiveChannelsFirst) (it as MutableList<STWVoipChannel>).sortedByChannelName(sortByChannelLevel) else (it as MutableList<STWVoipChannel>).sortedByChannelName())
                    }
        }?.toMutableList()
    }

    /**
     * The channels with their group contacts' channel fields (name, link, flags), as the list rows
     * carry them; the groups are read in one query per 999 channels, not one per channel.
     */
    private fun withGroups(context: Context, entities: List<VoipChannelEntity>): List<STWVoipChannel> {
        // Ids are de-duplicated, then split into chunks of 999 to stay within SQLite's default
        // bound-parameter limit; 2500 ids give chunks of 999, 999 and 502.
        val contactDao = DatabaseProvider.getInstance(context).contactDao()
        val groups = entities.map { it.channelSessionId.toString() }.distinct().chunked(999)
            .flatMap { contactDao.getGroupsByGroupIds(it).orEmpty() }.associateBy { it.contactGroupId }
        return entities.map { entity ->
            val group = groups[entity.channelSessionId]?.let {
                LiteGroupChannel(it.contactGroupId, it.contactGroupName, it.externalLinkChannel, it.groupAutoConnection,
                        it.groupDenyTransmission, it.radioChannelName, it.radioChannelIdentifier)
            }
            STWVoipChannel(LiteVoipChannelApiHolder(entity, group))
        }
    }

    /**
     * Deletes the shared channel row of this channel session id (as getOrCreateSharedChannelAndContact
     * added it) and drops the channel from the voip channel caches.
     */
    @JvmStatic
    fun deleteSharedChannel(context: Context, channelSessionId: String) {
        // The delete runs raw SQL on the writable database and removes only rows flagged as
        // shared, so a normal channel with the same session id is kept.
        val deleted = DatabaseProvider.getInstance(context).openHelper.writableDatabase
                .delete("voip_channel", "channel_session_id = ? AND is_shared_channel = 1", arrayOf(channelSessionId))
        // On a delete the holder cache is reset entirely, while the state cache drops only this
        // id.
        if (deleted > 0) {
            (CacheHolder.getInstance().holder as ItemCache<*>).reset()
            (CacheHolder.getInstance().state as ItemCache<*>).remove(channelSessionId)
        }
    }
}

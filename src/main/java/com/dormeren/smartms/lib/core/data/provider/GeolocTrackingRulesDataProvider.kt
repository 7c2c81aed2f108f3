package com.dormeren.smartms.lib.core.data.provider

import android.util.Pair
import android.view.View
import androidx.viewbinding.ViewBinding
import com.dormeren.smartms.lib.core.data.item.GeolocTrackingRulesItem
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache
import com.dormeren.smartms.lib.logger.Logger
import app.contacts.LocalDao
import core.SdkEnvironment
import database.DatabaseProvider
import database.QueryBuilder
import app.media.StringUtil
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

/**
 * Each instance keeps three untyped slots whose meaning depends on the constructor or factory that
 * filled them. Every method casts the slots to the types it expects, so calling a method on an
 * instance set up for another role fails with a ClassCastException.
 */
class GeolocTrackingRulesDataProvider : ViewBinding {
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null

    constructor()

    /*
     * The view-binding role (the my-business list of MBRecyclerView): first is the root view (the
     * one getRoot returns), second the empty-state text view, third the RecyclerView.
     */
    @get:JvmName("getRootSlot")
    var root: Any?
        get() = first
        set(value) {
            first = value
        }

    var emptyTextView: Any?
        get() = second
        set(value) {
            second = value
        }

    var myBusinessRecyclerView: Any?
        get() = third
        set(value) {
            third = value
        }

    companion object {
        @JvmField
        var instance: GeolocTrackingRulesDataProvider? = null

        /**
         * Lazily creates the shared provider under the class lock. second caches items by id with
         * 100 passed to ItemCache, and third maps a uuid to an id.
         */
        @JvmStatic
        fun getInstance(): GeolocTrackingRulesDataProvider {
            synchronized(GeolocTrackingRulesDataProvider::class.java) {
                if (instance == null) {
                    instance = GeolocTrackingRulesDataProvider().apply {
                        second = ItemCache(GeolocTrackingRulesItem::class.java, 100L)
                        third = ConcurrentHashMap<String, String>()
                        first = LocalDao(1)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Utility to provide a [GeolocTrackingRulesItem] by querying a cache that might contain already downloaded
     * use-capabilities.
     *
     * @param trackingRulesUUID that defines which [GeolocTrackingRulesItem] to provide.
     * @return a [GeolocTrackingRulesItem] or `null` when nothing found for trackingRulesUUID.
     */
    fun getTrackingRules(trackingRulesUUID: String?): GeolocTrackingRulesItem? {
        var geolocTrackingRulesItem: GeolocTrackingRulesItem? = null

        if (StringUtil.isEmpty(trackingRulesUUID)) {
            Logger.w(Pair.create("GeolocTrackingRulesDataProvider", "getTrackingRulesByUUID"), "GEOLOCDB_OPERATION",
                "cannot retrieve trackingRulesItem because trackingRulesUUID is null")
            return null
        }

        // Lookup goes from uuid to id through third, then from id to item through second. Any miss
        // ends in a database query by uuid.
        val cachedTrackingRulesUUID = third as ConcurrentHashMap<String?, String?>
        val containsKey = cachedTrackingRulesUUID.containsKey(trackingRulesUUID)
        val projection = LocalDao.trackingRulesColumns
        // Verification to avoid querying localDb when we have ids in cache
        if (containsKey) {
            val useCapabilityId = cachedTrackingRulesUUID[trackingRulesUUID]
            if (StringUtil.isEmpty(useCapabilityId)) {
                Logger.w(Pair.create("GeolocTrackingRulesDataProvider", "getTrackingRulesById"), "GEOLOCDB_OPERATION",
                    "cannot retrieve trackingRulesItem because trackingRulesId is null")
                geolocTrackingRulesItem = null
            } else {
                val cachedUseCapabilityList = second as ItemCache<GeolocTrackingRulesItem>
                if (cachedUseCapabilityList.containsKey(useCapabilityId)) {
                    geolocTrackingRulesItem = cachedUseCapabilityList[useCapabilityId]
                    // We enter here only if the id exists in cache but item isn't related to it
                    // we must query localDb if we find nothing
                } else {
                    // The id is known but its item is not cached, so the row is read by _id and
                    // the result is cached. If nothing is found, the query by uuid below still
                    // runs.
                    val database = DatabaseProvider.getDatabase(SdkEnvironment.sdkState.context)
                    val query = QueryBuilder("tracking_rules")
                    query.distinct = true
                    query.columns = projection
                    query.selection = "_id = ?"
                    query.selectionArgs = arrayOf(useCapabilityId)
                    val cursor = database.query(query.build())
                    if (cursor == null) {
                        geolocTrackingRulesItem = null
                    } else {
                        geolocTrackingRulesItem = if (cursor.moveToNext()) GeolocTrackingRulesItem(cursor) else null
                        cursor.close()
                    }
                    cacheItem(geolocTrackingRulesItem)
                }
                if (geolocTrackingRulesItem != null) {
                    return geolocTrackingRulesItem
                }
            }
        }

        // Reached when the uuid is not mapped, is mapped to an empty id, or the lookup by id found
        // nothing.
        val database = DatabaseProvider.getDatabase(SdkEnvironment.sdkState.context)
        val query = QueryBuilder("tracking_rules")
        query.distinct = true
        query.columns = projection
        query.selection = "tracking_rules_uuid = ?"
        query.selectionArgs = arrayOf(trackingRulesUUID)
        val cursor = database.query(query.build())
        if (cursor != null) {
            if (cursor.moveToNext()) {
                geolocTrackingRulesItem = GeolocTrackingRulesItem(cursor)
            }
            cursor.close()
        }
        cacheItem(geolocTrackingRulesItem)

        return geolocTrackingRulesItem
    }

    /**
     * Utility to provide all [GeolocTrackingRulesItem] list.
     *
     * @return a list of [GeolocTrackingRulesItem] or `null` if no item found.
     */
    fun getAllTrackingRules(): ArrayList<GeolocTrackingRulesItem>? {
        val database = DatabaseProvider.getDatabase(SdkEnvironment.sdkState.context)
        val query = QueryBuilder("tracking_rules")
        query.distinct = true
        query.columns = LocalDao.trackingRulesColumns
        val cursor = database.query(query.build())
        // The list stays null when there are no rows and is never returned empty.
        var geolocTrackingRulesItemList: ArrayList<GeolocTrackingRulesItem>? = null
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (geolocTrackingRulesItemList == null) {
                    geolocTrackingRulesItemList = ArrayList()
                }
                geolocTrackingRulesItemList.add(GeolocTrackingRulesItem(cursor))
            }
            cursor.close()
        }
        // Cache item
        geolocTrackingRulesItemList?.forEach {
            cacheItem(it)
        }
        return geolocTrackingRulesItemList
    }

    override fun getRoot(): View {
        return first as View
    }

    /**
     * Utility to put the given [GeolocTrackingRulesItem] in caches which would be use to avoid redundant database
     * operations on recurring calls.
     *
     * @param item contain all data related to a [GeolocTrackingRulesItem] and that might be persisted offline for
     * performance reason.
     */
    fun cacheItem(item: GeolocTrackingRulesItem?) {
        // A null item is ignored. The id cache is filled only for a non-empty id, and the uuid
        // mapping only for a non-empty uuid.
        if (item == null) {
            return
        }

        if (!StringUtil.isEmpty(item.id)) {
            (second as ItemCache<GeolocTrackingRulesItem>).put(item.id, item)
        }
        if (!StringUtil.isEmpty(item.trackingRuleUuid)) {
            (third as ConcurrentHashMap<String?, String?>).put(item.trackingRuleUuid, item.id)
        }
    }
}

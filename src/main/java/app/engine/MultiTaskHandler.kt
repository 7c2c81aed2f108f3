/*
 * Serves several unrelated callback roles from one class. The constructor fills the untyped key
 * and value slots, and each callback casts them to the shape it needs. Contact search callbacks
 * read a ContactSearchController from key and a Context from value, then pass contact lists to the
 * controller's callback. onRemove reads a TaskRegistry and a TaskSource, and onFinish and onFailed
 * invoke functions stored in key and value. The role icon path turns a database row into a
 * RoleIconItem or STWRoleIcon, and fetchRoleIconBitmap looks in a SimpleCache held in key before
 * reading the icon file; a slot holding the wrong kind of object makes its cast throw.
 */
package app.engine

import android.content.Context
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Pair
import app.contact4.ContactSearchController
import app.db.insert.MultiTableInsertAdapter
import app.util3.AppHelper
import app.media.FileUtilImpl
import app.media.StringUtil
import app.registry3.TaskRegistry
import app.recipients.ProgressListener
import app.contact.tasks.FqdnEventListener
import app.sync.suspend.RoleIconDbHelper
import core.SdkEnvironment
import app.di.PreferenceStore
import app.tasks.CompleteListener
import app.tasks.PendingTask
import app.tasks.TaskSource
import app.util.ProgressDialogs
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRoleIcon
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.data.provider.ContactMapProvider
import com.dormeren.smartms.data.provider.cache.SimpleCache
import com.dormeren.smartms.lib.core.service.SearchContactManager
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.schedulingcore.data.local.db.SchedulingDatabase
import database.DatabaseProvider
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Handler whose role is chosen by [type]; [key] and [value] hold the state used by that role.
 */
open class MultiTaskHandler : CompleteListener, ProgressListener, FqdnEventListener {
    /**
     * Fixed at construction; the single-argument constructor uses it to decide whether key gets a
     * bitmap cache, and getInstance builds its instance with 6.
     */
    @JvmField
    val type : Int
    /**
     * First untyped slot: a ContactSearchController, a TaskRegistry, a no-argument function, a
     * SimpleCache of bitmaps or a MultiTableInsertAdapter, depending on which callback or method
     * reads it.
     */
    @JvmField
    var key: Any? = null
    /**
     * Second slot, paired with key: the Context for contact queries, the TaskSource to remove, the
     * error function for onFailed, or the SchedulingDatabase.
     */
    @JvmField
    var value: Any? = null

    constructor(type: Int, animatedValue: Any?, valueAnimator: Any?) {
        this.type = type
        key = animatedValue
        value = valueAnimator
    }

    /**
     * The argument order is reversed relative to the three-argument constructor above: the first
     * object goes to value and the second to key.
     */
    constructor(animatedValue: Any?, valueAnimator: Any?, holder: Boolean, type: Int) {
        this.type = type
        value = animatedValue
        key = valueAnimator
    }

    constructor(type: Int) {
        this.type = type
        // Kind 8 leaves key null, so fetchRoleIconBitmap on such an instance neither reads nor
        // fills a cache; every other kind gets a fresh SimpleCache.
        when (type) {
            8 -> {}
            else -> key = SimpleCache<String, Bitmap>(16, 512, 0.75f, true)
        }
    }

    /**
     * Database-backed instance of kind 0: value keeps the SchedulingDatabase and key an insert
     * adapter built on it.
     */
    constructor(animator: SchedulingDatabase) {
        type = 0
        value = animator
        key = MultiTableInsertAdapter(animator, 29)
    }

    /**
     * On search failure, clears the controller's counts and result cursor. If a callback is set,
     * it answers from local queries instead, passing the fallback contacts, the recent history and
     * the query string.
     */
    override fun onFailure() {
        val pair = Pair.create("ContactSearchController", "onSearchFail")
        val controller = key as ContactSearchController
        Logger.i(pair, "CONTACT", "mFiler : " + controller.query)
        controller.loadedCount = 0
        controller.totalCount = 0
        controller.resultCursor = null
        if (controller.callback != null) {
            val context = value as Context
            val recentHistory = ContactMapProvider.toContactList(
                ContactMapProvider.queryContactsCursor(context, controller.query, true)
            )
            // A set filterOption switches to business contacts matching it and the query;
            // otherwise contacts are queried by the controller's searchOffset.
            val contacts = if (controller.filterOption != null) {
                ContactMapProvider.queryBusinessContactsCursor(
                    context,
                    controller.filterOption,
                    controller.query
                )
            } else {
                ContactMapProvider.queryContactsCursorByType(
                    context,
                    controller.searchOffset,
                    controller.query
                )
            }
            val groupContacts = ContactMapProvider.toContactList(contacts)
            controller.callback.onComplete(groupContacts, recentHistory, controller.query)
        }
    }

    /**
     * Resolves the icon file path from the id and returns a cached bitmap for that path if
     * present; otherwise it decodes the file and caches the result. An empty path, a missing file,
     * a blank second path, an IOException or an undecodable file all yield null.
     */
    fun fetchRoleIconBitmap(roleIconId: Int): Bitmap? {
        val roleIconUri: String = ProgressDialogs.getRoleIconPicturePath(roleIconId.toString())
        if (roleIconUri.length == 0) {
            Logger.d(
                Pair.create("RoleIconManager", "fetchRoleIconBitmap"),
                "ROLE_ICON", "fetchRoleIconBitmap : roleIconUri is null"
            )
            return null
        }
        val cached = (key as SimpleCache<String, Bitmap>?)?.get(roleIconUri)
        if (cached != null) return cached
        val bitmap: Bitmap? = if (FileUtilImpl.isExist(roleIconUri)) {
            val path = ProgressDialogs.getRoleIconPicturePath(roleIconId.toString())
            if (!StringUtil.isBlank(path)) {
                try {
                    // use closes the stream after decoding, also when decoding throws; a null
                    // stream from read gives a null bitmap.
                    AppHelper().read(path)?.use { BitmapFactory.decodeStream(it) }
                } catch (ioException : IOException) {
                    null
                }
            } else {
                null
            }
        } else {
            null
        }
        // Failed loads are not cached, so the next call for the same id tries the file again.
        if (bitmap == null) return null
        val mMemoryCache = this.key as SimpleCache<String, Bitmap>?
        // Add bitmap to memory cache
        if (mMemoryCache?.get(roleIconUri) == null)
            (this.key as SimpleCache<String, Bitmap>?)?.let {
                // The put locks on the cache object itself; a bitmap already found for the uri by
                // the check above is left in place.
                synchronized(it) {
                    it.put(roleIconUri, bitmap)
                }
            }
        return bitmap
    }

    /** The stored role icon record of this id as a RoleIconItem, or null when none is stored. */
    suspend fun fetchRoleIcon(roleIconId: Int): com.dormeren.smartms.lib.core.data.item.RoleIconItem? {
        val roleIcon = RoleIconDbHelper.getRoleIconById(roleIconId) ?: return null
        // A null row id becomes 0, and the picture time stamp is carried as its string form.
        return com.dormeren.smartms.lib.core.data.item.RoleIconItem(
            roleIcon.id ?: 0,
            roleIcon.roleIconId,
            roleIcon.name,
            roleIcon.picture,
            roleIcon.lastModificationDate,
            roleIcon.pictureTimeStamp.toString()
        )
    }

    /**
     * The role icons of the phones of [phoneNumbers], in the order of the numbers: null for a
     * number whose phone is unknown or holds no role icon (role_icon_id 0).
     */
    fun getRoleIconsByPhones(phoneNumbers: List<String>): Flow<List<com.dormeren.smartms.lib.core.data.item.RoleIconItem?>> = flow {
        // All phones for the numbers come from one query. Each number then takes the first phone
        // with the same internationalNumber and a non-zero role icon id, and only such a phone
        // costs a further lookup. For numbers [a, b] where only a has an icon, the list is [icon
        // of a, null]; a repeated number yields repeated entries.
        val phones = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).phoneDao().findPhones(phoneNumbers)
        emit(phoneNumbers.map { number ->
            phones.firstOrNull { it.internationalNumber == number && it.roleIconId != 0L }?.let { fetchRoleIcon(it.roleIconId.toInt()) }
        })
    }

    /**
     * Like fetchRoleIcon, but returns an STWRoleIcon that carries the decoded bitmap, which is
     * null when the file cannot be loaded; a null name becomes an empty string.
     */
    suspend fun getRoleIcon(
        roleIconId: Int
    ): STWRoleIcon? {
        val roleIcon = RoleIconDbHelper.getRoleIconById(roleIconId) ?: return null
        // The bitmap is looked up by the row's roleIconId field and goes through the bitmap cache
        // held in key.
        val bitmap = fetchRoleIconBitmap(roleIcon.roleIconId)
        return STWRoleIcon(
            roleIcon.roleIconId,
            roleIcon.name ?: "",
            bitmap,
            roleIcon.picture,
            roleIcon.pictureTimeStamp.toString()
        )
    }

    /**
     * Drops the registry entry whose key is the TaskSource held in value; key must hold the
     * TaskRegistry.
     */
    override fun onRemove(animatedValue: PendingTask) {
        ((key as TaskRegistry).tasksByKey as MutableMap<Any?, Any?>).remove(value as TaskSource?)
    }

    /**
     * Search success: pair.first is the result cursor and pair.second the total count, and both
     * are stored on the controller. The cursor's phones become a contact list that goes to the
     * callback, if one is set, along with the recent history and the query. A null pair changes
     * nothing.
     */
    override fun onLog(pair: Pair<*, *>?) {
        if (pair != null) {
            val cursor = pair.first as MatrixCursor?
            val controller = key as ContactSearchController
            controller.resultCursor = cursor
            controller.totalCount = pair.second as Int
            val searchManager = SearchContactManager.getInstance()
            val searchedContacts = ContactMapProvider.toContactList(SearchContactManager.cacheSearchPhones(controller.resultCursor))
            val recentHistory = ContactMapProvider.toContactList(
                ContactMapProvider.queryContactsCursor(
                    value as Context,
                    controller.query,
                    true
                )
            )
            controller.callback?.onComplete(searchedContacts, recentHistory, controller.query)
        }
    }

    /**
     * Reports a MyBusinessError with code 5 through the function in value; with value null, only
     * the warning is logged.
     */
    override fun onFailed() {
        Logger.w(Pair.create("ProcessManager", "completeProcess"), "MY_BUSINESS_PROCESS", "Invalid recipients!")
        (this.value as ((MyBusinessError) -> Unit)?)?.invoke(MyBusinessError(5, "Process Validation failed", null))
    }

    /**
     * Runs the no-argument function held in key, if any.
     */
    override fun onFinish() {
        Logger.i(Pair.create("ProcessManager", "completeProcess"), "MY_BUSINESS_PROCESS", "Complete process finished")
        (this.key as (() -> Unit)?)?.invoke()
    }

    override fun onStart() {
        Logger.i(Pair.create("ProcessManager", "completeProcess"), "MY_BUSINESS_PROCESS", "Start process completion")
    }

    /** Whether the "icon per role" feature is on: the CUG setting "AllowRoleIcon". */
    val isIconPerRoleFeatureAllowed: Boolean
        get() = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBoolean("AllowRoleIcon", false)

    /**
     * instance is public and writable, so it can be replaced or cleared directly; getInstance
     * creates a new kind 6 instance whenever it is null.
     */
    companion object {
        @JvmField
        public var instance : MultiTaskHandler? = null

        /** The role icon manager (kind 6), made on first use. */
        @JvmStatic
        fun getInstance(): MultiTaskHandler = instance ?: MultiTaskHandler(6).also { instance = it }
    }
}

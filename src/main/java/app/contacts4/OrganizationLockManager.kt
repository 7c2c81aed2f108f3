package app.contacts4

import account.AccountManager
import account.response.ResponseResolver
import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.ContactsContract
import android.util.Pair
import android.view.View
import android.widget.RelativeLayout
import androidx.viewbinding.ViewBinding
import app.contacts.LocalDao
import app.media.CommonUtil
import app.media.StringUtil
import app.di.PreferenceStore
import app.messaging2.MultiOperationCallback
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request.ContactSyncRequest
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import scheduler.TaskScheduler
import scheduler.TaskSchedulerHolder

/**
 * Each field's type depends on which constructor built the instance, and every method casts the
 * fields to that constructor's types. Calling a method meant for another constructor fails at the
 * cast.
 */
class OrganizationLockManager : ViewBinding {

    @JvmField
    var data: Any? = null

    @JvmField
    var store: Any? = null

    @JvmField
    var cache: Any? = null

    @JvmField
    val config: Any?

    constructor(data: Any?, store: Any?, cache: Any?, config: Any?) {
        this.data = data
        this.store = store
        this.cache = cache
        this.config = config
    }

    /**
     * The contacts-sync setup (the singleton): data holds the ContentResolver, config the sync
     * handler, and cache stays null so the observer can be registered once.
     */
    constructor(type: Int) {
        cache = null
        config = SyncHandler()
        data = SdkEnvironment.sdkState.context.contentResolver
    }

    fun registerContactsObserver() {

        // Make sure that we have permission READ_CONTACTS
        if (!CommonUtil.checkPermissionGranted(SdkEnvironment.sdkState.context, "android.permission.READ_CONTACTS")) {
            return
        }

        // The observer is registered at most once per instance, because cache is set here. Passing
        // true also reports changes to URIs below RawContacts.
        if (cache == null) {
            val handler = ContactsObserver(null)
            cache = handler

            (data as ContentResolver).registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, handler)

        }
    }

    fun syncData() {
        Logger.i(Pair.create("SystemSyncManager", "syncData"), "SYNC", "First provisioning copy data")
        val environment = SdkEnvironment.sdkState
        // Check the upgrading is under process
        if (!PreferenceStore.getPreferences(environment.context).getBoolean("MIGRATION_PROCESS_COMPLETED", true)) {
            Logger.d(Pair.create("SystemSyncManager", "syncData"), "SYNC", "abort task since database is upgrading")
            return
        }
        if (StringUtil.isBlank(AccountManager.getUserName(environment.context))) {
            Logger.w(
                Pair.create("SystemSyncManager", "syncData"), "CONTACT",
                "avoid local contact sync since myPhoneNumber is empty"
            )
            (config as Handler).sendEmptyMessage(66)
            return
        }
        // The shared task scheduler is created on first use under its holder's class lock.
        val scheduler = synchronized(TaskSchedulerHolder::class.java) {
            TaskSchedulerHolder.instance ?: TaskScheduler().also { TaskSchedulerHolder.instance = it }
        }
        val context = environment.context
        scheduler.schedule(3, 10000L, 600000L, SystemSyncTask(this, context, 1), "LocalContactSync")
    }

    /**
     * The app-start step (StartupTaskThread, beside the other managers' handleAppRestarted): the
     * local contacts observer is registered (at most once, see registerContactsObserver) and the
     * local contact sync is scheduled again, with syncData's own upgrade / own-number guards.
     */
    fun onAppStarted(context: Context) {
        Logger.d(Pair.create("SystemSyncManager", "onAppStarted"), "SYNC", "app started")
        registerContactsObserver()
        syncData()
    }

    override fun getRoot(): View {
        return data as RelativeLayout
    }

    /** Local contacts changed: run the local contact sync again. */
    private class ContactsObserver(handler: Handler?) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            getInstance()?.syncData()
        }
    }

    /** Message 66 (local contacts copied, or no own number yet): sync the phones with the server. */
    private class SyncHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 66) {
                syncContacts(SdkEnvironment.sdkState.context)
            }
        }
    }

    companion object {

        @JvmField
        var instance: OrganizationLockManager? = null

        @JvmStatic
        fun getInstance(): OrganizationLockManager? {
            synchronized(OrganizationLockManager::class.java) {
                if (instance == null) {
                    // The singleton uses the sync constructor, so it holds the ContentResolver
                    // and the sync handler.
                    instance = OrganizationLockManager(0)
                }
            }
            return instance
        }

        @JvmStatic
        fun syncContacts(context: Context) {

            val isLockedInOrganization = PreferenceStore.getPreferences(context).getBoolean("OrganizationLock", true)
            val environment = SdkEnvironment.sdkState
            val isSavedIDScreen = PreferenceStore.getPreferences(environment.context).getBoolean("login_use_company_id", true)
            Logger.d(Pair.create("SystemSyncManager", "netSyncContacts"), "SYNC", "isLockedInOrganization : $isLockedInOrganization")
            // Both preferences default to true, so sync is skipped when neither has been stored.
            if (isSavedIDScreen && isLockedInOrganization) {
                return
            }
            // Check the upgrading is under process
            if (!PreferenceStore.getPreferences(environment.context).getBoolean("MIGRATION_PROCESS_COMPLETED", true)) {
                Logger.d(Pair.create("SystemSyncManager", "netSyncContacts"), "CONTACT", "abort task since database is upgrading")
                return
            }

            Logger.i(Pair.create("SystemSyncManager", "netSyncContacts"), "CONTACT", "Start contact synchronization with server in thread")

            // Get all valid phones that have not been synced before  && is pushed = 0
            PhoneDataProvider.getInstance().localDao
            var phones: MutableList<PhoneItem>? = null

            val db = DatabaseProvider.getDatabase()
            val builder = DatabaseProvider.queryBuilder("phones").also {
                it.distinct = true
                it.columns = LocalDao.phoneColumns
                it.selection = "sync=0 and is_valid = 1 and admin = 0 and is_pushed = 0"
                it.groupBy = null
            }
            val cursor = db.query(builder.build())
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // phones stays null when the cursor is null or returns no rows. Both cases end
                    // at the empty check below.
                    if (phones == null) {
                        phones = ArrayList()
                    }
                    phones.add(PhoneItem(cursor))
                }
                cursor.close()
            }

            if (phones == null || phones.isEmpty()) {
                Logger.w(Pair.create("SystemSyncManager", "netSyncContacts"), "SYNC", "phones is null")
                return
            }
            // Remove the current user phone
            val currentPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context)
            // This relies on PhoneItem equality and removes only the first matching entry.
            phones.remove(currentPhone)

            // check phones list again
            if (phones.isEmpty()) {
                Logger.w(Pair.create("SystemSyncManager", "netSyncContacts"), "SYNC", "phones is empty")
                return
            }
            //Start synchronization
            val response = ResponseResolver(false)

            val size = phones.size
            Logger.d(Pair.create("SystemSyncManager", "netSyncContacts"), "CONTACT", "net sync contact phone size $size")
            // Batches hold at most 200 phones. For example, 450 phones produce requests for 0~200,
            // 200~400 and 400~450.
            val count = 200
            var offset = 0

            while (offset < size) {
                var end = offset + count
                if (end > size) {
                    end = size
                }
                // subList returns views that share the backing list, so phones must not be
                // structurally changed while the requests still hold them.
                val temp = if (offset == 0 && end == size) //To avoid copy in the most common use case
                {
                    phones
                } else
                    phones.subList(offset, end)
                val request = ContactSyncRequest(context, temp)
                val callback = MultiOperationCallback(6, context, request)

                Logger.d(Pair.create("SystemSyncManager", "netSyncContacts"), "CONTACT", "Add contact sync request with $offset ~ $end")

                // One ResponseResolver is shared by every batch request.
                SipManager.getInstance().addRequest(RequestContext(request, callback, response))

                offset = end
            }
        }
    }
}

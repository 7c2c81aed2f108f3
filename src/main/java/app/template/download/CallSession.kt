/*
 * Wraps one untyped target object and plays whichever of many roles the constructor picked,
 * recording that choice in kind: a push-message Bundle reader, a handler executor, audio
 * attributes, a camera device wrapper, a sync driver, a scheduling preference store, a subtitle,
 * an inset listener and more. Each interface method casts target to the type its role needs, so
 * calling a method meant for another role throws ClassCastException. In the Bundle role,
 * getRawValue is the single lookup that getBoolean, getInteger, getJsonArray and
 * getLocalizedString build on. The sync methods share target as a lazily created
 * ProcessesListSyncTask, and the companion holds a lazily created process-wide instance.
 */
package app.template.download

import account.AccountManager

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.hardware.camera2.CameraDevice
import android.media.AudioAttributes
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Trace
import android.text.TextUtils
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo

import androidx.appcompat.widget.K0_2
import androidx.appcompat.widget.O_2

import audio.AudioApi29
import audio.AudioApi32
import audio.AudioAttrs

import callbacks.DeliveryRunnable

import camera.CameraDeviceApi28
import camera.CameraDeviceBase
import camera.CameraHandlerParams

import cameralog.CameraLogger

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.x0_2
import com.giphy.sdk.core.models.User
import com.google.android.gms.internal.auth.k_2
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.data.sync.item.CloudStorageSettings
import com.dormeren.smartms.lib.core.volley.CodedException
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.map.ISearchLocation
import com.dormeren.smartms.myrules.MyRulesDataStore
import com.dormeren.smartms.schedulingcore.domain.api.Store
import com.dormeren.smartms.ui.activity.QrCodeActivity
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener
import com.dormeren.smartms.ui.view.ToggleStateListener

import app.di.PreferenceStore

import contacts.ContactSelectionActions

import core.ResultListener


import database.OpenHelperCallback

import delivery.PendingDelivery
import delivery.VisibilityController

import app.dispatch7.DispatchRunnable

import executor.HandlerExecutor



import androidx.camera.core.impl.utils.futures.FutureCallback as ResultCallback


import imagecache.CacheKey
import imagecache.CacheValue
import imagecache.StrongBitmapCache
import imagecache.WeakBitmapCache


import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import java.lang.reflect.Method
import java.util.Arrays
import java.util.Collections
import java.util.MissingFormatArgumentException
import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList

import javax.inject.Provider

import jobs.PendingJob


import logging.LogHelper

import maps.SearchErrorListener


import net.gotev.uploadservice.http.CallbackUrlSource
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory

import org.json.JSONArray
import org.json.JSONException

import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.Subtitle

import preferences.PreferenceHelper

import reactnative.InstanceHolder
import reactnative.LazyViewManagerPackage
import reactnative.NativePackage


import result.ResultHolder

import scheduler.TaskScheduler
import scheduler.TaskSchedulerHolder

import core.SdkEnvironment

import app.invite.ContactSearchRequest


import app.giphy.util.ContactsUpdater

import settings.CallSettingsFragment

import sheet.EdgeToEdgeCallback
import sheet.SheetDialog

import sqlite.OpenHelper
import sqlite.OpenHelperConfiguration
import sqlite.OpenHelperFactory

import support.ViewInsetsAction

import app.main.MainManager

import app.task.TaskRunnable

import tracing.SystraceMessages

import app.download.UrlProvider

import com.google.android.exoplayer2.util.Assertions
import util.PlatformUtil

import video.EncoderSession

/**
 * All interfaces share one target field, so a given instance only serves the methods that match
 * what its constructor stored. For example, an instance built from a MyRulesDataStore answers the
 * Store methods, but its getUrl would fail on the cast to ContactSearchRequest.
 */
open class CallSession : StrongBitmapCache, OpenHelperFactory, OnApplyWindowInsetsListener, VisibilityController, K0_2,
    UrlProvider, CallbackUrlSource, ToggleStateListener, ResultCallback<Any?>, Subtitle, O_2,
    Store, SearchErrorListener, Provider<Any>, x0_2 {

    companion object {

        /**
         * Created on first use by getInstance with kind 0, which leaves target null until
         * requestProcessList or syncProcessList fills it in.
         */
        @JvmField
        var sInstance: CallSession? = null

        // Cached reflection lookups
        @JvmField
        var cachedClass: Class<*>? = null

        @JvmField
        var cachedClassResolved: Boolean = false

        @JvmField
        var cachedMethod: Method? = null

        @JvmField
        var cachedMethodResolved: Boolean = false

        @JvmField
        var secondaryMethod: Method? = null

        @JvmField
        var secondaryMethodResolved: Boolean = false

        /**
         * Creation is guarded by a lock on the class, so two threads racing on the first call
         * still get the same instance. The read after the block relies on the field never being
         * reset to null in the code shown.
         */
        @JvmStatic
        fun getInstance(): CallSession {
            synchronized(CallSession::class.java) {
                if (sInstance == null) {
                    sInstance = CallSession(0)
                }
            }
            return sInstance as CallSession
        }

        /**
         * Accepts the flag under either key spelling, "gcm.n.e" or "gcm.notification.e". Only the
         * exact string "1" counts, so "true" or a missing key both give false.
         */
        @JvmStatic
        fun hasEmergencyFlag(bundle: Bundle): Boolean {
            return "1" == bundle.getString("gcm.n.e") || "1" == bundle.getString("gcm.n.e".replace("gcm.n.", "gcm.notification."))
        }

        /**
         * The collection is reported as non-hierarchical, and the result is tagged kind 6.
         */
        @JvmStatic
        fun obtainCollectionInfo(rowCount: Int, columnCount: Int, selectionMode: Int): CallSession {
            return CallSession(AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode), 6)
        }

        @JvmStatic
        fun trimGcmPrefix(str: String) {
            if (str.startsWith("gcm.n.")) {
                str.substring(6)
            }
        }
    }

    // Selects which role this instance plays and how target is interpreted
    @JvmField
    val kind: Int

    /**
     * The sync methods may reassign this after construction; every other method only reads it
     * through a cast.
     */
    @JvmField
    var target: Any? = null

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    constructor(context: Context) {
        kind = 17
        target = context
    }

    /**
     * Kind 25 builds the executor with 3 and any other kind builds it with 2. executeTask and
     * postToHandler later rely on this executor being stored.
     */
    constructor(handler: Handler, kind: Int) {
        this.kind = kind
        when (kind) {
            25 -> target = HandlerExecutor(handler, 3)
            else -> target = HandlerExecutor(handler, 2)
        }
    }

    constructor(store: MyRulesDataStore) {
        kind = 19
        target = store
    }

    /**
     * Only the user is kept as target; the context argument is not stored.
     */
    constructor(context: Context, user: User) {
        kind = 12
        target = user
    }

    /**
     * The attributes are built once here. The capture policy is set only on API 29 and above, and
     * the spatialization behavior only on API 32 and above, each through a helper class so older
     * platforms never reach those setters.
     */
    constructor(attrs: AudioAttrs) {
        kind = 26
        val builder = AudioAttributes.Builder().setContentType(attrs.contentType).setFlags(attrs.flags)
            .setUsage(attrs.usage)
        val sdkInt = PlatformUtil.sdkInt
        if (sdkInt >= 29) {
            AudioApi29.setAllowedCapturePolicy(builder, attrs.allowedCapturePolicy)
        }
        if (sdkInt >= 32) {
            AudioApi32.setSpatializationBehavior(builder, attrs.spatializationBehavior)
        }
        target = builder.build()
    }

    /**
     * Copies the mapping, so later puts or removes on the caller's bundle do not change what
     * getRawValue reads.
     */
    constructor(bundle: Bundle) {
        kind = 16
        target = Bundle(bundle)
    }

    /**
     * On API 28 and above the device is wrapped without the handler, and requireNonNull rejects a
     * null device early. Below 28 the handler is carried into CameraHandlerParams instead.
     */
    constructor(device: CameraDevice, handler: Handler) {
        kind = 27
        if (Build.VERSION.SDK_INT >= 28) {
            target = CameraDeviceApi28(Objects.requireNonNull(device), null)
        } else {
            target = CameraDeviceBase(device, CameraHandlerParams(handler))
        }
    }

    /**
     * Kind 7 gets an empty HashMap and kind 24 an empty CopyOnWriteArrayList. Any other kind,
     * including the 0 used by getInstance, leaves target null.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            7 -> target = HashMap<Any?, Any?>()
            24 -> target = CopyOnWriteArrayList<Any?>()
        }
    }

    /**
     * Reads through the Context stored by the Context constructor; a missing key counts as
     * disabled.
     */
    fun isChannelCallEnabled() : Boolean{
        return PreferenceStore.getPreferences(target as Context).getBoolean("EnabledChannelCall", false)
    }

    fun isPrearrangedCallEnabled() : Boolean{
        return PreferenceStore.getPreferences(target as Context).getBoolean("EnabledPrearrangedCall", false)
    }

    /**
     * The Context stored by the Context constructor (kind 17, the global repository and the call
     * settings); any other kind throws ClassCastException.
     */
    val context: Context
        get() = target as Context

    /**
     * The sync runs only when "AllowMyBusiness" is set, cloud storage is enabled and
     * "needSyncProcessList" is true; that last one defaults to true when absent. For example, with
     * business allowed and cloud storage on but no sync flag stored, all six requests go out.
     */
    fun requestProcessList(context: Context) {
        val isMBAllowed: Boolean = PreferenceStore.getPreferences(context).getBoolean("AllowMyBusiness", false)
        val isNeedSyncMBProcess: Boolean = PreferenceStore.getPreferences(context).getBoolean("needSyncProcessList", true)
        val isCloudStorageEnabled = CloudStorageSettings.isCloudStorageEnabled()
        Logger.d(
            Pair.create("MyBusinessSyncManager", "sendRequestOfProcessList"),
            "SYNC", " isMBAllowed = $isMBAllowed, isNeedSyncMBProcess = $isNeedSyncMBProcess, isCloudStorageEnabled = $isCloudStorageEnabled"
        )
        // A business that isn't allowed ends the method before either sync flag is looked at.
        if (!isMBAllowed) {
            Logger.i(
                Pair.create(
                    "MyBusinessSyncManager",
                    "sendRequestOfProcessList"
                ), "SYNC",
                "can t request process list because  my business is not allowed"
            )
            return
        }
        if (isCloudStorageEnabled && isNeedSyncMBProcess) {
            Logger.d(
                Pair.create(
                    "MyBusinessSyncManager",
                    "sendRequestOfProcessList"
                ),
                "MY_BUSINESS|PROCESS_LIST_SYNC", " start Request Of ProcessList"
            )
            // A null target gets a new task. A target already holding a task is reused, so
            // repeated calls share one task object.
            if ((target as ProcessesListSyncTask?) == null) {
                target = ProcessesListSyncTask(context)
            }
            (target as ProcessesListSyncTask).request(1, null)
            (target as ProcessesListSyncTask).request(3, null)
            (target as ProcessesListSyncTask).request(4, null)
            (target as ProcessesListSyncTask).request(5, null)
            (target as ProcessesListSyncTask).request(6, null)
            (target as ProcessesListSyncTask).request(7, null)
        } else {
            Logger.i(
                Pair.create(
                    "MyBusinessSyncManager",
                    "sendRequestOfProcessList"
                ), "SYNC",
                "can t request process list because  CloudStorageEnabled or isNeedSyncMBProcess are not active"
            )
        }
    }

    /**
     * Unlike requestProcessList this checks no preference or cloud setting and always calls sync,
     * creating the task on first use.
     */
    fun syncProcessList(context: Context) {
        Logger.i(
            Pair.create(
                "MyBusinessSyncManager",
                "syncProcessList"
            ), "MY_BUSINESS|PROCESS_LIST_SYNC", "beging syncing process list"
        )
        if ((target as ProcessesListSyncTask?) == null) {
            target = ProcessesListSyncTask(context)
        }
        (target as ProcessesListSyncTask).sync(context)
    }

    fun syncTemplates(context: Context) {
        Logger.i(
            Pair.create("MyBusinessSyncManager", "syncTemplates"),
            "MY_BUSINESS|TEMPLATE", "beging syncing templates"
        )
        // The sync is blocked while "MIGRATION_PROCESS_COMPLETED" is explicitly false, or when the
        // account manager reports the app as disabled. A missing migration key defaults to true
        // and does not block.
        var canStartSync = true
        val sdkStateForMyBusiness = SdkEnvironment.sdkState
        if (!PreferenceStore.getPreferences(sdkStateForMyBusiness.holder)
                .getBoolean("MIGRATION_PROCESS_COMPLETED", true)
        ) {
            Logger.d(
                Pair.create("MyBusinessSyncManager", "canStartSync"),
                "MY_BUSINESS|TEMPLATE", "abort sync task since database is upgrading"
            )
            canStartSync = false
        } else if (!AccountManager.instance.isAppEnabled(
                sdkStateForMyBusiness.holder
            )
        ) {
            // just if the application is not anble, avoid server requests for synchronistion
            Logger.d(
                Pair.create(
                    "MyBusinessSyncManager",
                    "syncMyBusinessProcessesAndTemplates"
                ),
                "MY_BUSINESS|TEMPLATE", "abort sync task since app not enabled"
            )
            canStartSync = false
        }
        Logger.d(
            Pair.create("MyBusinessSyncManager", "syncTemplates"),
            "MY_BUSINESS|TEMPLATE",
            " can start syncing $canStartSync"
        )
        if (canStartSync) {
            // The shared scheduler is created lazily under a lock on the holder class, so
            // concurrent callers end up with a single scheduler.
            val scheduler = synchronized(TaskSchedulerHolder::class.java) {
                if (TaskSchedulerHolder.instance == null) {
                    TaskSchedulerHolder.instance = TaskScheduler()
                }
                TaskSchedulerHolder.instance!!
            }
            // The scheduled runnable keeps a reference to this instance and to the context until
            // it runs.
            scheduler.schedule(1, 1000L, 0L, DispatchRunnable(10, this, context), "syncTemplates")
        } else {
            Logger.d(
                Pair.create("MyBusinessSyncManager", "syncTemplates"),
                "MY_BUSINESS|TEMPLATE", " cannot start syncing templates"
            )
        }
    }

    /**
     * Counts "1" or any casing of "true" as true. A missing key gives null, which parseBoolean
     * turns into false, so "yes" and absent both read as false.
     */
    fun getBoolean(str: String): Boolean {
        val `val`  = getRawValue(str)
        return "1" == `val`  ||java.lang.Boolean.parseBoolean(`val` )
    }


    /**
     * Returns null for a missing or empty value and for any value that isn't a plain integer. For
     * example, "12" gives 12, while "1.5" gives null.
     */
    fun getInteger(str:String): Int? {

        val `val`= getRawValue(str)
        if (!android.text.TextUtils.isEmpty(`val`)) {
            return try {
                java.lang.Integer.parseInt(`val`)
            } catch (unused: NumberFormatException) {
                trimGcmPrefix(str)
                null
            }
        }
        return null
    }

    /**
     * A missing, empty or malformed value gives null rather than an exception, so callers can
     * treat null as having no arguments.
     */
    fun getJsonArray(str: String): org.json.JSONArray? {
        val `val` = getRawValue(str)
        if (!android.text.TextUtils.isEmpty(`val`)) {
            try {
                return JSONArray(`val`)
            } catch (unused: JSONException) {
                trimGcmPrefix(str)
                return null
            }
        }
        return null
    }


    /**
     * Keeps only keys starting with "google.c.a." plus "from". Removing from the copy while
     * looping over the original's key set keeps the loop from changing the collection it is
     * walking.
     */
    fun filterNonGoogleExtras(): Bundle {
        val bundle =  target as Bundle
        val bundle2 = Bundle(bundle)
        for (str in bundle.keySet()) {
            if (!str.startsWith("google.c.a.") && str != "from") {
                bundle2.remove(str)
            }
        }
        return bundle2
    }


    /**
     * A value stored directly under str wins. Otherwise the resource named by str + "_loc_key" is
     * formatted with the strings from str + "_loc_args". For example, "x_loc_key" = "greeting"
     * with "x_loc_args" = ["a"] returns getString(greeting id, "a").
     */
    fun getLocalizedString(resources:android.content.res.Resources, packageName: String, str :String): String? {

        val `val` = getRawValue(str)
        if (!android.text.TextUtils.isEmpty(`val`)) {
            return `val`
        }

        var locKey= getRawValue(str + "_loc_key")
        var localizedString: String? = null
        if (!android.text.TextUtils.isEmpty(locKey)) {
            val identifier= resources.getIdentifier(locKey, "string", packageName)
            // An identifier of 0 means no string resource has that name in the given package.
            if (identifier == 0) {
                trimGcmPrefix(str+"_loc_key")

                return null
            }
            val jsonArray = getJsonArray(str + "_loc_args")
            val formatArgs:Array<String?>?
            if (jsonArray == null) {
                formatArgs = null
            } else {
                val length = jsonArray.length()
                formatArgs = arrayOfNulls(length)
                // optString turns every JSON element into text, so numbers and booleans are passed
                // to the format string as strings.
                for (i in 0..<length) {
                    formatArgs[i] = jsonArray.optString(i)
                }
            }
            if (formatArgs == null) {
                localizedString = resources.getString(identifier)
            } else {
                // If the format needs more arguments than were supplied, localizedString stays
                // null and the method returns null.
                try {
                    localizedString = resources.getString(identifier, *formatArgs)
                } catch (unused: MissingFormatArgumentException) {
                    trimGcmPrefix(str)
                    Arrays.toString(formatArgs)
                }
            }
        }
        return localizedString
    }


    /**
     * Falls back from "gcm.n." to "gcm.notification." only when the short key is absent. The long
     * form is used only if it exists; otherwise the short key is read, which returns null. For
     * example, with only "gcm.notification.body" present, asking for "gcm.n.body" returns its
     * value.
     */
    fun getRawValue(str: String): String? {
        val bundle = target as Bundle
        var str2 = str
        if (!bundle.containsKey(str2) && str2.startsWith("gcm.n.")) {
            val replace =  if (str2.startsWith("gcm.n.")) {
                str2.replace("gcm.n.", "gcm.notification.")
            } else {
                str2
            }
            if (bundle.containsKey(replace)) {
                str2 = replace
            }
        }
        return bundle.getString(str2)
    }


    /**
     * The names are computed once per instance manager and then returned from its cached field.
     * With no active React context it logs a warning and returns an empty list without caching, so
     * a later call can still build the list.
     */
    fun getViewManagerNames(): Collection<*>? {
        val instanceManager = (target as InstanceHolder).instanceManager
        // The outer trace section is closed in the finally block, so the early returns inside the
        // try still end it.
        Trace.beginSection("ReactInstanceManager.getViewManagerNames")
        val names: Collection<*>?
        try {
            val cachedNames = instanceManager.viewManagerNames
            if (cachedNames != null) {
                return cachedNames
            }
            val reactContext = synchronized(instanceManager.contextLock) {
                val currentContext = instanceManager.getCurrentContext() as ReactApplicationContext?
                if (currentContext == null || !currentContext.hasActiveReactInstance()) {
                    LogHelper.warn("ReactNative")
                    return Collections.emptyList<Any>()
                }
                currentContext
            }
            // The cache is checked again under the packages lock, so when two threads miss at once
            // only one builds the set. Only LazyViewManagerPackage entries add names.
            names = synchronized(instanceManager.packages) {
                if (instanceManager.viewManagerNames == null) {
                    val set = HashSet<Any?>()
                    for (reactPackage in instanceManager.packages as ArrayList<NativePackage>) {
                        val message = SystraceMessages.beginSection("ReactInstanceManager.getViewManagerName")
                        message.arg(reactPackage.javaClass.simpleName, "Package")
                        message.flush()
                        if (reactPackage is LazyViewManagerPackage) {
                            val viewManagerNames = reactPackage.getViewManagerNames(reactContext)
                            if (viewManagerNames != null) {
                                set.addAll(viewManagerNames)
                            }
                        }
                        // Closes the per-package section that SystraceMessages opened above.
                        Trace.endSection()
                    }
                    instanceManager.viewManagerNames = set
                }
                instanceManager.viewManagerNames
            }
        } finally {
            Trace.endSection()
        }
        return names
    }


    /**
     * Joins the request fields after the base URL in a fixed order. For example, base "B", type 2,
     * keyword "k", offset 0, limit 20 and filter "f" give "B/search_contact/2/k/0/20/f". A null
     * base URL yields null.
     */
    override fun getUrl(): String? {
        val dVar =  target as ContactSearchRequest
        val searchType = dVar.searchType
        val sB  = ContactsUpdater.getBaseUrl()
        return if (sB == null) {
            null
        } else {
            sB.append("/search_contact").append("/").append(searchType).append("/").append(dVar.keyword).append("/").append(dVar.offset).append("/").append(dVar.limit).append(
                "/"
            ).append(dVar.filter).toString()
        }
    }


    /**
     * The job is marked dispatched and notified before it reaches the executor, so this happens
     * even if the runnable runs later or never.
     */
    fun executeTask(job: PendingJob, completion: k_2) {
        job.dispatched = true
        job.onDispatched()
        val runnable = TaskRunnable(job, completion)
        (target as HandlerExecutor).execute(runnable)
    }


    /**
     * Posts straight to the executor's Handler rather than through execute, after marking the
     * delivery dispatched.
     */
    fun postToHandler(delivery: PendingDelivery, listener: ResultListener) {
        delivery.dispatched = true
        delivery.onDispatched()
        val runnable = DeliveryRunnable(25, delivery, listener)
        ((target as HandlerExecutor).handler as Handler).post(runnable)
    }

    /**
     * Together with getEventTimeCount and getNextEventTimeIndex, this describes a subtitle with a
     * single event at time 0. Any index other than 0 fails the assertion.
     */
    override fun getEventTime(i: Int): Long {
        Assertions.checkArgument(i == 0)
        return 0
    }


    /**
     * Error code 6 is reported to the listener as true. Every other code, and a null error, is
     * reported as false. A null target only logs.
     */
    override fun onSearchError(error: CodedException?) {
        Logger.e(Pair.create("BaseMapProvider", "searchForPlace"), error, "GEOLOC_WHERE_ARE_YOU", "Error occured when search place!")
        val iSearchLocationListener: ISearchLocation? = target as ISearchLocation?
        if (iSearchLocationListener != null) {
            if (error != null && error.getErrorCode() == 6) {
                iSearchLocationListener.onError(true)
            } else {
                iSearchLocationListener.onError(false)
            }
        }
    }


    /**
     * Before time 0 there are no cues. From time 0 onward the whole stored list is shown.
     */
    override fun getCues(j: Long): List<Cue> {
        if(j >= 0) {
            return (target as List<Cue>)
        }
        return Collections.emptyList()

    }


    /**
     * A negative time points at the single event, index 0; at or after 0, -1 means no later event.
     */
    override fun getNextEventTimeIndex(j: Long): Int {
        return if (j < 0L) 0 else -1
    }


    /**
     * Kind 3 pads a QrCodeActivity view; every other kind treats target as a SheetDialog. Both
     * branches return the insets unchanged, so child views still receive them.
     */
    override fun onApplyWindowInsets(view: View, windowInsetsCompat: WindowInsetsCompat): WindowInsetsCompat {
        when (this.kind) {
            3 -> {
                // 135: system bars and display cutout
                val insets = windowInsetsCompat.getInsets(135)
                val bottom = insets.bottom
                // Only the bottom inset becomes padding; the other sides are set to 0.
                view.setPadding(0, 0, 0, bottom)
                val activity = target as QrCodeActivity
                val views = arrayOf<Any?>(
                    activity.findViewById<View>(R.id.qr_code_tabs_layout),
                    activity.findViewById<View>(R.id.qr_code_vp)
                )
                val list = ArrayList<Any>(2)
                for (element in views) {
                    // requireNonNull throws if either view is missing from the activity's layout.
                    list.add(Objects.requireNonNull(element))
                }
                Collections.unmodifiableList(list).forEach(ViewInsetsAction(insets, 4))
                return windowInsetsCompat
            }
            else -> {
                val sheetDialog = target as SheetDialog
                val currentCallback = sheetDialog.edgeToEdgeCallback
                // The previous callback is taken off the behavior before a new one is built, so
                // repeated inset passes don't leave stale callbacks behind.
                if (currentCallback != null) {
                    sheetDialog.behavior.m1.remove(currentCallback)
                }
                val newCallback = EdgeToEdgeCallback(sheetDialog.container, windowInsetsCompat)
                sheetDialog.edgeToEdgeCallback = newCallback
                newCallback.setWindow(sheetDialog.window)
                val bottomSheetBehavior = sheetDialog.behavior
                val bottomSheetCallback = sheetDialog.edgeToEdgeCallback
                val callbacks = bottomSheetBehavior.m1
                // The contains check prevents registering the same callback twice.
                if (!callbacks.contains(bottomSheetCallback)) {
                    callbacks.add(bottomSheetCallback)
                }
                return windowInsetsCompat
            }
        }
    }


    override fun getEventTimeCount(): Int {
        return 1
    }


    /**
     * Always reports a miss. Bitmaps passed to set go to the weak cache, and reads never come back
     * through here.
     */
    override fun get(key: CacheKey): CacheValue? {
        return null
    }


    override fun set(key: CacheKey, bitmap: Bitmap, extras: Map<String, Any>) {
        // The byte size is worked out from the bitmap before it is passed to the weak cache.
        val size = PreferenceStore.getAllocationByteCount(bitmap)
        (target as WeakBitmapCache).set(key, bitmap, extras, size)
    }


    /**
     * target must be a String, and it is appended after the base URL and "/attachment_download/".
     * A null base URL yields null.
     */
    override fun getURL(): String? {
        val sB  = ContactsUpdater.getBaseUrl()
        return if (sB == null) {
            null
        } else {
            sB.append("/attachment_download/").append(target as String).toString()
        }
    }


    override fun onSuccess(result: Any?) {
        val resultHolder = result as ResultHolder?
    }


    /**
     * Returns the package name of the Context supplied by the wrapped provider, and throws
     * NullPointerException instead of returning null.
     */
    override fun get(): Any {
        val packageName = ((target as Provider<*>).get() as Context).packageName
            ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        return packageName
    }


    /**
     * Every Store method passes the fixed name "scheduling_pref" to the wrapped data store, so all
     * keys used through this instance share that one namespace.
     */
    override fun clearAll() {
        (target as MyRulesDataStore).clearAll("scheduling_pref")
    }


    override fun clear(key: String) {
        (target as MyRulesDataStore).clear("scheduling_pref", key)
    }


    /**
     * The default is returned by the data store when the key is absent in "scheduling_pref".
     */
    override fun fetchBoolean(key: String, defaultValue: Boolean): Boolean {
        return (target as MyRulesDataStore).fetchBoolean("scheduling_pref", key, defaultValue)
    }


    override fun fetchFloat(key: String, defaultValue: Float): Float {
        return (target as MyRulesDataStore).fetchFloat("scheduling_pref", key, defaultValue)
    }


    override fun fetchInt(key: String, defaultValue: Int): Int {
        return (target as MyRulesDataStore).fetchInt("scheduling_pref", key, defaultValue)
    }


    override fun fetchLong(key: String, defaultValue: Long): Long {
        return (target as MyRulesDataStore).fetchLong("scheduling_pref", key, defaultValue)
    }


    override fun fetchString(key: String, defaultValue: String?): String? {
        return (target as MyRulesDataStore).fetchString("scheduling_pref", key, defaultValue)
    }


    /**
     * Returns the data store's own success flag for the write.
     */
    override fun persistBoolean(key: String, value: Boolean): Boolean {
        return (target as MyRulesDataStore).persistBoolean("scheduling_pref", key, value)
    }


    override fun persistFloat(key: String, value: Float): Boolean {
        return (target as MyRulesDataStore).persistFloat("scheduling_pref", key, value)
    }


    override fun persistInt(key: String, value: Int): Boolean {
        return (target as MyRulesDataStore).persistInt("scheduling_pref", key, value)
    }


    override fun persistLong(key: String, value: Long): Boolean {
        return (target as MyRulesDataStore).persistLong("scheduling_pref", key, value)
    }


    override fun persistString(key: String, value: String?): Boolean {
        return (target as MyRulesDataStore).persistString("scheduling_pref", key, value)
    }


    /**
     * Rebuilds the configuration with the same context and name but with the callback wrapped in
     * OpenHelperCallback and the two flags set to false, then hands it to the SQLCipher factory.
     */
    override fun create(configuration: OpenHelperConfiguration): OpenHelper {
        val context = configuration.context
        val d =  OpenHelperCallback(context, configuration.callback)
        val a = OpenHelperConfiguration(context, configuration.name, d, false, false)
        return  (target as SupportOpenHelperFactory).create(a)
    }


    /**
     * Passes the visibility value straight to the View stored as target.
     */
    override fun setVisibility(i: Int) {
        (target as View).setVisibility(i)
    }

    /**
     * Saves the switch state under "INSTANT_PTT". It then sends the saved contact-selection action
     * to MainManager, using ACTION_CALL when none is stored. Confirming with true keeps the switch
     * in its new position.
     */
    override fun onToggleChangeState(checkState: Boolean, switchResponseRevertListener: SwitchResponseRevertListener) {
        val fragment = target as CallSettingsFragment
        PreferenceHelper.getPreferences(fragment.activity).putBoolean("INSTANT_PTT", checkState)
        val contactSelectionAction = PreferenceHelper.getPreferences(
            fragment.requireActivity()
        ).getInt(
            "id_action_on_contact_selection", ContactSelectionActions.ACTION_CALL
        )
        MainManager.getInstance()
        MainManager.onContactChanged(contactSelectionAction)
        switchResponseRevertListener.onConfirmed(true)
    }


    /**
     * Ignores its argument and does nothing; the same holds for l, n, r and s below.
     */
    override fun e(i: Int) {}


    override fun l(i: Int) {}


    override fun n(group: ViewGroup, view: View) {}


    override fun r(i: Int) {}


    override fun s(i: Int, f1: Float) {}


    /**
     * On failure the wrapped encoder session is released, so it does not stay allocated.
     */
    override fun onFailure(th: Throwable) {
        CameraLogger.truncateTag("VideoEncoderSession")
        (target as EncoderSession).release()
    }

}

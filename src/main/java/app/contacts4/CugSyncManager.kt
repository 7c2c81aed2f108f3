package app.contacts4

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.media.Constants
import base.Equality
import androidx.viewbinding.ViewBinding as RootViewProvider
import app.lazy.CacheWrapper
import app.camera.control.CameraManagerHolder
import app.camera.control.CameraManagers
import app.camera.control.RecordingStopper
import codes.EnumCodes
import collect.OneToOneRepositoryImpl
import collect.PeriodMap
import app.mybusiness2.TemplateListFragment
import com.dormeren.smartms.lib.core.data.sync.item.CloudStorageSettings
import com.dormeren.smartms.lib.core.service.RpcFallbackContinuation
import com.dormeren.smartms.lib.core.service.SmartMSSender
import com.dormeren.smartms.lib.logger.Logger
import component.ManagerFactory
import app.sip.request.ConversationsListRequest
import executor.ClickActionAdapter
import factory.IndexedFactory
import flow.FlowTerminal
import heartbeat.DefaultHeartBeatSource
import heartbeat.HeartBeatSource
import heartbeat.HeartBeatStorage
import installations.InstallationToken
import installations.Installations
import installations.InstallationsApi
import metadata.AppMetadata
import playback.CallViewModel
import playback.MediaTimeline
import playback.TimelinePeriod
import app.prefs.PreferenceStoreFactory
import probe.ProbeConfigFragment
import provider.DependencyProvider
import app.sip.RequestContext
import account.response.ResponseResolver
import app.messaging2.ResultLogger
import rpc.DirectExecutor
import rpc.IpcClient
import rpc.IpcRequest
import rpc.ResponseExtractor
import rpc.RpcClient
import app.async.tasks.SdkConfigurationManager
import store.AppInstance
import app.di.PreferenceStore
import tasks.DeferredTask
import tasks.TaskUtils
import timeutil.Util2
import useragent.UserAgentSource
import views.ViewFinder
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ExecutionException

/**
 * One class reused as several unrelated holders; layoutKind picks which constructor filled the six
 * slots, and every method casts those slots to the types its constructor stored, so a method
 * called on the wrong kind fails with ClassCastException.
 */
class CugSyncManager : RootViewProvider {
    @JvmField
    val layoutKind: Int
    @JvmField
    var rootView: Any? = null
    @JvmField
    var gifView: Any? = null
    @JvmField
    var firstView: Any? = null
    @JvmField
    var imageView: Any? = null
    @JvmField
    var containerLayout: Any? = null
    @JvmField
    var titleView: Any? = null

    /**
     * View-binding form used by bind, which passes kind 1; the parameter names do not match the
     * fields they fill, so follow the assignments, not the names.
     */
    constructor(viewGroup: ViewGroup, nestedScrollView: View, gifView: ImageView, linearLayout: View, linearLayout2: View, textView: TextView, i: Int) {
        this.layoutKind = i
        this.rootView = viewGroup
        this.gifView = nestedScrollView
        this.firstView = gifView
        this.imageView = linearLayout
        this.containerLayout = linearLayout2
        this.titleView = textView
    }

    /**
     * Kind 1 roots are ConstraintLayout; any other kind is cast to RelativeLayout, which throws if
     * rootView holds something else or is null.
     */
    override fun getRoot(): View {
        return when (this.layoutKind) {
            1 -> this.rootView as ConstraintLayout
            else -> this.rootView as RelativeLayout
        }
    }

    /**
     * Kind 5 fills every slot with a lazy CacheWrapper, which the getChannel accessors unwrap; any
     * other kind, including the 0 used by getInstance, leaves all slots null so the parser
     * starters can create their tasks on first use.
     */
    constructor(kind: Int) {
        this.layoutKind = kind
        when (kind) {
            5 -> {
                this.rootView = CacheWrapper(IndexedFactory(7))
                this.gifView = CacheWrapper(IndexedFactory(8))
                this.firstView = CacheWrapper(ManagerFactory(this, 0))
                this.imageView = CacheWrapper(ManagerFactory(this, 1))
                this.containerLayout = CacheWrapper(ManagerFactory(this, 2))
                this.titleView = CacheWrapper(ManagerFactory(this, 3))
            }
            else -> {
            }
        }
    }

    /**
     * Messaging form, kind 2: sendMessage and addMessagingParams read rootView as AppInstance,
     * gifView as AppMetadata, firstView as RpcClient, imageView and containerLayout as providers,
     * titleView as Installations.
     */
    constructor(
        app: AppInstance,
        metadata: AppMetadata,
        userAgentProvider: DependencyProvider,
        heartBeatProvider: DependencyProvider,
        installations: InstallationsApi
    ) {
        this.layoutKind = 2
        val sharedCounter = RpcClient.sharedCounter
        // Called before reading applicationContext, so a deleted app throws here instead of
        // building a client on it.
        app.checkNotDeleted()
        val applicationContext = app.applicationContext
        val rpcClient = RpcClient(applicationContext)
        this.rootView = app
        this.gifView = metadata
        this.firstView = rpcClient
        this.imageView = userAgentProvider
        this.containerLayout = heartBeatProvider
        this.titleView = installations
    }

    /**
     * Timeline form, kind 3: collectItems expects gifView as a TemplateListFragment and firstView
     * is replaced by its result.
     */
    constructor(period: TimelinePeriod) {
        this.layoutKind = 3
        this.rootView = period
        val emptyIterator = TemplateListFragment.EMPTY_ITERATOR
        this.gifView = OneToOneRepositoryImpl.EMPTY
        this.firstView = PeriodMap.EMPTY
    }

    fun startCugGroupParserSecondary(context: Context) {
        val logFrame = Pair.create("CugSyncManager", "parserCugGroups")
        Logger.d(
            logFrame,
            "CONTACT",
            "Observer : start parser CugGroups"
        )
        // Created lazily on first call and kept in firstView, so later calls restart the same task
        // rather than a new one.
        val beaconEntry = (firstView ?: BeaconEntry(context, 0).also { firstView = it }) as BeaconEntry
        beaconEntry.start(context)
    }

    fun startCugGroupParser(context: Context) {
        val logFrame = Pair.create("CugSyncManager", "parserCugGroups")
        Logger.d(
            logFrame,
            "CONTACT",
            "Observer : start parser CugGroups"
        )
        val beaconEntry = (titleView ?: BeaconEntry(context, 2).also { titleView = it }) as BeaconEntry
        beaconEntry.start(context)
    }

    fun startDeleteSubscribersParser(context: Context) {
        val logFrame = Pair.create("CugSyncManager", "parserDeleteSubscribers")
        Logger.d(
            logFrame,
            "MY_BUSINESS",
            "Observer : start parser DeleteSuscribers"
        )
        val deleteSubscribersTask =
            (containerLayout ?: DeleteSubscribersTask(context).also { containerLayout = it }) as DeleteSubscribersTask
        deleteSubscribersTask.start(context)
    }

    /**
     * Skipped entirely when the app is in the background unless either always-connected flag is
     * set; both checks must be false to skip.
     */
    fun startCugSubscribersParserV3(context: Context) {
        val isAppInFront = Constants.isApplicationFront(context)
        SdkConfigurationManager.getInstance()
        val isACM = PreferenceStoreFactory.getInstance(context).isAlwaysConnectedMode()
        val isAlwaysConnected = PreferenceStore.getInstance(context).getBoolean("AlwaysConnected", false)
        // Either the store's mode or the "AlwaysConnected" preference counts as always connected.
        val isAlwaysConnected2 = isACM || isAlwaysConnected
        if (!isAlwaysConnected2 && !isAppInFront) {
            val logFrame2 = Pair.create("CugSyncManager", "parserCugSubscribersV3")
            Logger.d(
                logFrame2,
                "CONTACT",
                "Ignore starting of paring the CugSubscribers since the app is in background"
            )
            return
        }
        val logFrame = Pair.create("CugSyncManager", "parserCugSubscribersV3")
        Logger.d(
            logFrame,
            "CONTACT",
            "start parser CugSubscribers - isAppFront : $isAppInFront - isACM : $isAlwaysConnected2"
        )
        // Cached in gifView, so this V3 parser never shares its task with
        // startCugSubscribersParser, which caches in rootView.
        val alertIntentFactory =
            (gifView ?: AlertIntentFactory(context, 1, false).also { gifView = it }) as AlertIntentFactory
        alertIntentFactory.start(context)
    }

    fun addDefaultFallback(task: DeferredTask): DeferredTask {
        val executor = ClickActionAdapter(0)
        val messagingCallback = com.google.firebase.messaging.o_2(this, 0)
        return task.continueWith(executor, messagingCallback)
    }

    fun startCugGroupsMembershipParser(context: Context) {
        val logFrame = Pair.create("CugSyncManager", "parserCugGroupsMembership")
        Logger.d(
            logFrame,
            "CONTACT",
            "Observer : start parser CugGroupsMembership"
        )
        val attachmentQueryRunner =
            (imageView ?: AttachmentQueryRunner(context, 0).also { imageView = it }) as AttachmentQueryRunner
        attachmentQueryRunner.start(context)
    }

    /**
     * Same background gate as startCugSubscribersParserV3, but runs a BeaconEntry kept in
     * rootView.
     */
    fun startCugSubscribersParser(context: Context) {

        val isAppInFront = Constants.isApplicationFront(context)
        SdkConfigurationManager.getInstance()
        val isACM = PreferenceStoreFactory.getInstance(context).isAlwaysConnectedMode()
        val isAlwaysConnected = PreferenceStore.getInstance(context).getBoolean("AlwaysConnected", false)
        val isAlwaysConnected2 = isACM || isAlwaysConnected
        if ((!isAlwaysConnected2 && !isAppInFront)) {
            val logFrame2 = Pair.create("CugSyncManager", "parserCugSubscribers")
            Logger.d(
                logFrame2,
                "CONTACT",
                "Ignore starting of paring the CugSubscribers since the app is in background"
            )
            return
        }
        val logFrame = Pair.create("CugSyncManager", "parserCugSubscribers")
        Logger.d(
            logFrame,
            "CONTACT",
            "start parser CugSubscribers - isAppFront : $isAppInFront - isACM : $isAlwaysConnected2"
        )
        val beaconEntry = (rootView ?: BeaconEntry(context).also { rootView = it }) as BeaconEntry
        beaconEntry.start(context)
    }

    /**
     * A null item adds nothing. An item whose uid is in the timeline is paired with that timeline;
     * otherwise the PeriodMap in firstView supplies one, and an item with no mapping is dropped.
     */
    fun dispatchItem(builder: FlowTerminal, item: ProbeConfigFragment?, timeline: MediaTimeline) {
        if (item == null) {
            return
        }
        if (timeline.getIndexOfPeriod(item.uid) != -1) {
            builder.put(item, timeline)
        } else {
            val mappedTimeline = (firstView as PeriodMap).get(item) as MediaTimeline?
            if (mappedTimeline != null) {
                builder.put(item, mappedTimeline)
            }
        }
    }

    /**
     * Parameter failures come back as a failed task, not a throw, so callers handle every error
     * through the returned task.
     */
    fun sendMessage(sender: String, scope: String, bundle: Bundle): DeferredTask {

        try {
            addMessagingParams(sender, scope, bundle)
        } catch (e: InterruptedException) {
            return TaskUtils.forException(e)
        } catch (e2: ExecutionException) {
            return TaskUtils.forException(e2)
        }
        val rpcClient = firstView as RpcClient
        val metadata = rpcClient.metadata
        val versionCode = metadata.getVersionCode()
        val executor = DirectExecutor.INSTANCE
        val task: DeferredTask
        // Versions below 12000000 go through the instance-id service
        if (versionCode < 12000000) {
            // Below the cutoff, implementation type 0 means no instance-id service, so the task
            // fails with MISSING_INSTANCEID_SERVICE instead of sending.
            task = if (metadata.getImplementationType() != 0) {
                rpcClient.send(bundle).continueWithTask(executor, RpcFallbackContinuation(1, rpcClient, bundle))
            } else {
                TaskUtils.forException(IOException("MISSING_INSTANCEID_SERVICE"))
            }
        } else {
            val ipcClient = IpcClient.getInstance(rpcClient.context)
            var requestId = 0
            // The counter is shared across callers; the lock keeps each request id unique.
            synchronized(ipcClient) {
                requestId = ipcClient.nextRequestId++
            }
            task = ipcClient.sendRequest(IpcRequest(requestId, 1, bundle, 1)).continueWith(executor, ResponseExtractor.INSTANCE)
        }
        return task
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    fun addMessagingParams(sender: String, scope: String, bundle: Bundle) {
        bundle.putString("scope", scope)
        bundle.putString("sender", sender)
        bundle.putString("subtype", sender)
        val app = rootView as AppInstance
        app.checkNotDeleted()
        bundle.putString("gmp_app_id", app.options.applicationId)
        val metadata = gifView as AppMetadata
        var i = 0
        // The GMS version is looked up once and cached on the metadata; if the package is absent
        // it stays 0 and is retried on the next call, so "gmsv" can be "0".
        synchronized(metadata) {
            if (metadata.gmsVersionCode == 0) {
                var packageInfo: PackageInfo?
                try {
                    val packageManager = (metadata.context as Context).packageManager
                    packageInfo = packageManager.getPackageInfo("com.google.android.gms", 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    e.toString()
                    packageInfo = null
                }
                if (packageInfo != null) {
                    metadata.gmsVersionCode = packageInfo.versionCode
                }
            }
            i = metadata.gmsVersionCode
        }
        bundle.putString("gmsv", Integer.toString(i))
        bundle.putString("osv", Integer.toString(Build.VERSION.SDK_INT))
        bundle.putString("app_ver", (gifView as AppMetadata).getAppVersionCode())
        val metadata2 = gifView as AppMetadata
        var versionName: String? = null
        synchronized(metadata2) {
            // Version info is filled lazily under the same lock, so concurrent callers populate it
            // only once.
            if (metadata2.versionName as String? == null) {
                metadata2.populateAppVersionInfo()
            }
            versionName = metadata2.versionName as String?
        }
        bundle.putString("app_ver_name", versionName)
        val app2 = rootView as AppInstance
        app2.checkNotDeleted()
        val appName = app2.name
        var appNameHash = "[HASH-ERROR]"
        try {
            // Flag 11 combines URL_SAFE, NO_WRAP and NO_PADDING (8+2+1), giving a compact
            // single-line hash; if SHA-1 is unavailable the placeholder is sent.
            appNameHash = Base64.encodeToString(
                MessageDigest.getInstance("SHA-1").digest(appName.toByteArray()), 11
            )
        } catch (e3: NoSuchAlgorithmException) {
        }
        bundle.putString("firebase-app-name-hash", appNameHash)
        try {
            // A failed token fetch is swallowed and the header left out, but the id fetch below is
            // not guarded and propagates its exception to sendMessage.
            val token = (TaskUtils.await((titleView as Installations).getToken()) as InstallationToken).token
            if (!TextUtils.isEmpty(token)) {
                bundle.putString("Goog-Firebase-Installations-Auth", token)
            }
        } catch (e4: ExecutionException) {
        } catch (e5: InterruptedException) {
        }
        bundle.putString("appid", TaskUtils.await((titleView as Installations).getId()) as String)
        bundle.putString("cliv", "fcm-24.0.0")
        // Both providers must yield a source, otherwise no client headers are added at all.
        val heartBeatSource = (containerLayout as DependencyProvider).get() as HeartBeatSource?
        val userAgentSource = (imageView as DependencyProvider).get() as UserAgentSource?
        if (heartBeatSource != null && userAgentSource != null) {
            val defaultSource = heartBeatSource as DefaultHeartBeatSource
            var logType = 1
            // Recording is decided and saved under the source and storage locks, so concurrent
            // sends log the heartbeat for a given date at most once.
            synchronized(defaultSource) {
                val currentTimeMillis = System.currentTimeMillis()
                val storage = defaultSource.storage.get() as HeartBeatStorage
                var shouldRecord = false
                synchronized(storage) {
                    shouldRecord = storage.shouldRecord(currentTimeMillis)
                }
                if (shouldRecord) {
                    synchronized(storage) {
                        val date = storage.formatDate(System.currentTimeMillis())
                        storage.preferences.edit().putString("last-used-date", date).commit()
                        storage.saveDate(date)
                    }
                    logType = 3
                } else {
                    logType = 1
                }
            }
            // Log type 3 only when a new date was recorded; type 1 means nothing to report, so the
            // headers are omitted.
            if (logType != 1) {
                bundle.putString("Firebase-Client-Log-Type", Integer.toString(EnumCodes.logTypeCode(logType)))
                bundle.putString("Firebase-Client", userAgentSource.getUserAgent())
            }
        }
    }

    fun getChannelSettings(): CameraManagerHolder {
        return (imageView as CacheWrapper).value as CameraManagerHolder
    }

    fun getChannelState(): RecordingStopper {
        return (containerLayout as CacheWrapper).value as RecordingStopper
    }

    fun getChannelCache(): CameraManagers {
        return (titleView as CacheWrapper).value as CameraManagers
    }

    /**
     * With an empty list, the three single items are dispatched in order, skipping any equal to
     * one already dispatched; with a list, each entry is dispatched plus imageView if not already
     * contained. The result replaces firstView.
     */
    fun collectItems(timeline: MediaTimeline) {
        val builder = FlowTerminal(4)
        if ((gifView as TemplateListFragment).isEmpty()) {
            val playingItem = containerLayout as ProbeConfigFragment?
            dispatchItem(builder, playingItem, timeline)
            if (!Equality.equal(
                    titleView as ProbeConfigFragment?,
                    containerLayout as ProbeConfigFragment?
                )
            ) {
                dispatchItem(builder, titleView as ProbeConfigFragment?, timeline)
            }
            if (!Equality.equal(
                    imageView as ProbeConfigFragment?,
                    containerLayout as ProbeConfigFragment?
                ) &&
                !Equality.equal(
                    imageView as ProbeConfigFragment?,
                    titleView as ProbeConfigFragment?
                )
            ) {
                dispatchItem(builder, imageView as ProbeConfigFragment?, timeline)
            }
        } else {
            val items = gifView as TemplateListFragment
            var i = 0
            while (i < items.size) {
                dispatchItem(builder, items[i] as ProbeConfigFragment?, timeline)
                i++
            }
            if (!items.contains(imageView as ProbeConfigFragment?)) {
                dispatchItem(builder, imageView as ProbeConfigFragment?, timeline)
            }
        }
        firstView = builder.build()
    }

    companion object {

        @JvmField
        var instance: CugSyncManager? = null

        @JvmField
        var secondaryInstance: CugSyncManager? = null

        @JvmStatic
        fun loadMoreConversations(context: Context, index: Int, lastId: Int) {
            val isCloudStorageEnabled = CloudStorageSettings.isCloudStorageEnabled()
            val isNeedSyncConversationList =
                PreferenceStore.getInstance(context).getBoolean("needSyncConversationList", true)
            val logFrame = Pair.create("CugSyncManager", "handleLoadMoreConversation")
            Logger.d(
                logFrame,
                "SYNC",
                " isCloudStorageEnabled = $isCloudStorageEnabled, isNeedSyncConversationList = $isNeedSyncConversationList"
            )
            if (isCloudStorageEnabled && isNeedSyncConversationList) {
                val conversationsListRequest = ConversationsListRequest(context, index, lastId)
                val smartMSResultListener = ResultLogger(22)
                val responseResolver = ResponseResolver(3)
                val requestContext =
                    RequestContext(conversationsListRequest, smartMSResultListener, responseResolver)
                SmartMSSender.getInstance().sendNetMessage(requestContext, null)
                return
            }
            val logFrame2 = Pair.create("CugSyncManager", "handleLoadMoreConversation")
            Logger.i(
                logFrame2,
                "SYNC",
                "can t request Conversation list because  CloudStorageEnabled or  isNeedSyncConversationList are false "
            )
        }

        @JvmStatic
        fun bind(view: View): CugSyncManager {
            // i tracks the view being looked up so the error below names the first missing one.
            var i = 2131362786
            val findViewByIdInTree = ViewFinder.findChild(i, view) as View?
            if (findViewByIdInTree != null) {
                i = 2131363129
                val findViewByIdInTree2 = ViewFinder.findChild(i, view) as ImageView?
                if (findViewByIdInTree2 != null) {
                    i = 2131363350
                    val findViewByIdInTree3 = ViewFinder.findChild(i, view) as ImageView?
                    if (findViewByIdInTree3 != null) {
                        i = 2131363685
                        val findViewByIdInTree4 = ViewFinder.findChild(i, view) as LinearLayout?
                        if (findViewByIdInTree4 != null) {
                            i = 2131363686
                            val findViewByIdInTree5 = ViewFinder.findChild(i, view) as TextView?
                            if (findViewByIdInTree5 != null) {
                                return CugSyncManager(
                                    view as ConstraintLayout,
                                    findViewByIdInTree,
                                    findViewByIdInTree2,
                                    findViewByIdInTree3,
                                    findViewByIdInTree4,
                                    findViewByIdInTree5,
                                    1
                                )
                            }
                        }
                    }
                }
            }
            // Reached only when some required child is absent; resource name lookup uses the last
            // id tried.
            val resourceName = view.resources.getResourceName(i)
            throw NullPointerException("Missing required view with ID: ".plus(resourceName))
        }

        /**
         * Lazily created under the class lock, so concurrent callers share one kind-0 instance.
         */
        @JvmStatic
        fun getInstance(): CugSyncManager {
            synchronized(CugSyncManager::class.java) {
                if (instance == null) {
                    instance = CugSyncManager(0)
                }
                return instance!!
            }
        }


        /**
         * Returns the first list item matching the current period and ad state; the fallback is
         * considered only when the list is empty.
         */
        @JvmStatic
        fun findCurrentItem(
            viewModel: CallViewModel,
            items: TemplateListFragment,
            fallback: ProbeConfigFragment?,
            period: TimelinePeriod
        ): ProbeConfigFragment? {
            val timeline = viewModel.getTimeline()
            val periodIndex = viewModel.getPeriodIndex()
            val uid: Any? =
                if (timeline.isEmpty()) null else timeline.getUidOfPeriod(periodIndex)
            // -1 while an ad plays or with no timeline; otherwise the next group after the
            // position within the period, in microseconds.
            val groupIndex: Int = if (viewModel.isPlayingAd() || timeline.isEmpty()) {
                -1
            } else {
                timeline.getPeriod(periodIndex, period)
                    .findGroupIndexAfter(Util2.toMicros(viewModel.getCurrentPosition()) - period.getPositionInWindowUs())
            }
            var i = 0
            while (i < items.size) {
                val item = items[i] as ProbeConfigFragment
                if (isMatchingItem(
                        item,
                        uid,
                        viewModel.isPlayingAd(),
                        viewModel.getAdGroupIndex(),
                        viewModel.getAdIndexInAdGroup(),
                        groupIndex
                    )
                ) {
                    return item
                }
                i++
            }
            if (items.isEmpty() && fallback != null && isMatchingItem(
                    fallback,
                    uid,
                    viewModel.isPlayingAd(),
                    viewModel.getAdGroupIndex(),
                    viewModel.getAdIndexInAdGroup(),
                    groupIndex
                )
            ) {
                return fallback
            }
            return null
        }

        /**
         * Items match on uid, then either the exact ad slot while an ad plays, or, outside ads, a
         * non-ad item (group -1) whose next group equals nextGroupIndex.
         */
        @JvmStatic
        fun isMatchingItem(
            item: ProbeConfigFragment,
            uid: Any?,
            playingAd: Boolean,
            adGroupIndex: Int,
            adIndexInGroup: Int,
            nextGroupIndex: Int
        ): Boolean {
            val sameUid = item.uid == uid
            if (!sameUid) {
                return false
            }
            val itemGroupIndex = item.groupIndex
            return playingAd && itemGroupIndex == adGroupIndex && item.indexInGroup == adIndexInGroup ||
                !playingAd && itemGroupIndex == -1 && item.nextGroupIndex == nextGroupIndex
        }
    }
}

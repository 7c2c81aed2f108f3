package app.contacts4

import android.content.Context
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.media.Constants
import androidx.viewbinding.ViewBinding as RootViewProvider
import app.camera.control.CameraManagerHolder
import app.camera.control.CameraManagers
import app.camera.control.RecordingStopper
import com.dormeren.smartms.lib.core.data.sync.item.CloudStorageSettings
import com.dormeren.smartms.lib.core.service.SmartMSSender
import com.dormeren.smartms.lib.logger.Logger
import app.dependency.ServiceFactory
import app.sip.request.ConversationsListRequest
import factory.IndexedFactory
import app.prefs.PreferenceStoreFactory
import app.sip.RequestContext
import account.response.ResponseResolver
import app.messaging2.ResultLogger
import app.async.tasks.SdkConfigurationManager
import app.di.PreferenceStore
import androidx.viewbinding.ViewBindings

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
     * Kind 5 fills every slot with a kotlin.Lazy, which the getChannel accessors unwrap; any
     * other kind, including the 0 used by getInstance, leaves all slots null so the parser
     * starters can create their tasks on first use.
     */
    constructor(kind: Int) {
        this.layoutKind = kind
        when (kind) {
            5 -> {
                this.rootView = lazy(IndexedFactory(7))
                this.gifView = lazy(IndexedFactory(8))
                this.firstView = lazy(ServiceFactory(this, 0))
                this.imageView = lazy(ServiceFactory(this, 1))
                this.containerLayout = lazy(ServiceFactory(this, 2))
                this.titleView = lazy(ServiceFactory(this, 3))
            }
            else -> {
            }
        }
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
        deleteSubscribersTask.syncData(context)
    }

    /**
     * Skipped entirely when the app is in the background unless either always-connected flag is
     * set; both checks must be false to skip.
     */
    fun startCugSubscribersParserV3(context: Context) {
        val isAppInFront = Constants.isApplicationFront(context)
        SdkConfigurationManager.getInstance()
        val isACM = PreferenceStoreFactory.getPreferences(context).isAlwaysConnectedMode()
        val isAlwaysConnected = PreferenceStore.getPreferences(context).getBoolean("AlwaysConnected", false)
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
        val isACM = PreferenceStoreFactory.getPreferences(context).isAlwaysConnectedMode()
        val isAlwaysConnected = PreferenceStore.getPreferences(context).getBoolean("AlwaysConnected", false)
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

    fun getChannelSettings(): CameraManagerHolder {
        return (imageView as Lazy<*>).value as CameraManagerHolder
    }

    fun getChannelState(): RecordingStopper {
        return (containerLayout as Lazy<*>).value as RecordingStopper
    }

    fun getChannelCache(): CameraManagers {
        return (titleView as Lazy<*>).value as CameraManagers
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
                PreferenceStore.getPreferences(context).getBoolean("needSyncConversationList", true)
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
            val findViewByIdInTree = ViewBindings.findChildViewById<View>(view, i)
            if (findViewByIdInTree != null) {
                i = 2131363129
                val findViewByIdInTree2 = ViewBindings.findChildViewById<ImageView>(view, i)
                if (findViewByIdInTree2 != null) {
                    i = 2131363350
                    val findViewByIdInTree3 = ViewBindings.findChildViewById<ImageView>(view, i)
                    if (findViewByIdInTree3 != null) {
                        i = 2131363685
                        val findViewByIdInTree4 = ViewBindings.findChildViewById<LinearLayout>(view, i)
                        if (findViewByIdInTree4 != null) {
                            i = 2131363686
                            val findViewByIdInTree5 = ViewBindings.findChildViewById<TextView>(view, i)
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
    }
}

/*
 * Acts both as a view binding over a RelativeLayout with five required children and as a holder of
 * lazily created camera managers or a delete-subscribers task; the constructor kind decides which.
 * bind looks up the children and builds a kind-2 binding. The kind-5 constructor wraps each slot
 * in a Lazy that the getChannel accessors unwrap on first read. getInstance hands out one shared
 * kind-0 instance whose empty slots let startDeleteSubscribersParser create its task once and then
 * reuse it. loadMoreConversations uses no instance state and sends a conversation-list request
 * only when two settings allow it.
 */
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
import androidx.viewbinding.ViewBinding
import app.camera.control.CameraManagerHolder
import app.camera.control.CameraManagers
import app.camera.control.RecordingStopper
import com.dormeren.smartms.lib.core.data.sync.item.CloudStorageSettings
import com.dormeren.smartms.lib.core.service.SmartMSSender
import com.dormeren.smartms.lib.logger.Logger
import app.dependency.ServiceFactory
import app.sip.request.ConversationsListRequest
import app.camera3.CameraRecordingManager
import app.camera3.VideoCameraManager
import app.sip.RequestContext
import account.response.ResponseResolver
import app.messaging2.ResultLogger
import app.di.PreferenceStore
import androidx.viewbinding.ViewBindings

class CugSyncManager : ViewBinding {
    /**
     * Set once per object; getRoot casts the root to ConstraintLayout for 1 and to RelativeLayout
     * for any other value, and 5 means every slot holds a Lazy.
     */
    @JvmField
    val layoutKind: Int
    /**
     * The six slots are untyped because what they hold depends on layoutKind; each reader casts to
     * the type it expects, so a slot holding another type fails at that reader with a
     * ClassCastException.
     */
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
     * View-binding form used by bind, which passes kind 2; the parameter names do not match the
     * fields they fill, so follow the assignments, not the names.
     */
    constructor(viewGroup: ViewGroup, nestedScrollView: View, gifView: View, linearLayout: View, linearLayout2: View, textView: TextView, i: Int) {
        this.layoutKind = i
        this.rootView = viewGroup
        this.gifView = nestedScrollView
        this.firstView = gifView
        this.imageView = linearLayout
        this.containerLayout = linearLayout2
        this.titleView = textView
    }

    /**
     * bind always passes 2, so bound instances take the RelativeLayout branch.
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
                // Each slot holds what its readers take out: ServiceFactory reads rootView as the
                // CameraRecordingManager, firstView as the VideoCameraManager and gifView as the
                // PhotoCapturer; getChannelSettings / getChannelState / getChannelCache read
                // imageView / containerLayout / titleView.
                this.rootView = lazy { CameraRecordingManager() }
                this.gifView = lazy(ServiceFactory(this, 0))
                this.firstView = lazy { VideoCameraManager() }
                this.imageView = lazy(ServiceFactory(this, 1))
                this.containerLayout = lazy(ServiceFactory(this, 3))
                this.titleView = lazy(ServiceFactory(this, 2))
            }
            else -> {
            }
        }
    }

    // The CUG group / group-membership / subscriber parser starters (startCugGroupParser,
    // startCugGroupParserSecondary, startCugSubscribersParser, startCugSubscribersParserV3,
    // startCugGroupsMembershipParser) had no caller and built tasks standing nowhere
    // (BeaconEntry(context, n), AlertIntentFactory, AttachmentQueryRunner).

    fun startDeleteSubscribersParser(context: Context) {
        val logFrame = Pair.create("CugSyncManager", "parserDeleteSubscribers")
        Logger.d(
            logFrame,
            "MY_BUSINESS",
            "Observer : start parser DeleteSuscribers"
        )
        // The task is created on the first call and kept in containerLayout, so later calls on the
        // same instance reuse it; this relies on containerLayout being null or already a
        // DeleteSubscribersTask, as in the kind-0 instance from getInstance.
        val deleteSubscribersTask =
            (containerLayout ?: DeleteSubscribersTask(context).also { containerLayout = it }) as DeleteSubscribersTask
        deleteSubscribersTask.syncData(context)
    }

    /**
     * Each getChannel accessor forces its Lazy, so the factory runs on the first read and later
     * reads return the same object; this needs the kind-5 constructor to have stored the Lazy.
     */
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
            // Both checks must pass: cloud storage must be enabled, and the
            // needSyncConversationList preference counts as true while unset. index and lastId go
            // unchanged into the request.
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
                // The request, its result listener and its response resolver travel together in
                // one RequestContext handed to the shared sender.
                SmartMSSender.getInstance().sendNetMessage(requestContext, null)
                return
            }
            // Reached only when either setting is off, and the log line is then the only effect.
            val logFrame2 = Pair.create("CugSyncManager", "handleLoadMoreConversation")
            Logger.i(
                logFrame2,
                "SYNC",
                "can t request Conversation list because  CloudStorageEnabled or  isNeedSyncConversationList are false "
            )
        }

        @JvmStatic
        fun bind(view: View): CugSyncManager {
            // Each required child is looked up in turn, and i is updated before every lookup; when
            // one is missing, i still holds that ID, so the exception names the first absent view.
            var i = 2131362786
            val findViewByIdInTree = ViewBindings.findChildViewById<View>(view, i)
            if (findViewByIdInTree != null) {
                i = 2131363129
                val findViewByIdInTree2 = ViewBindings.findChildViewById<View>(view, i)
                if (findViewByIdInTree2 != null) {
                    i = 2131363350
                    val findViewByIdInTree3 = ViewBindings.findChildViewById<View>(view, i)
                    if (findViewByIdInTree3 != null) {
                        i = 2131363685
                        val findViewByIdInTree4 = ViewBindings.findChildViewById<View>(view, i)
                        if (findViewByIdInTree4 != null) {
                            i = 2131363686
                            val findViewByIdInTree5 = ViewBindings.findChildViewById<TextView>(view, i)
                            if (findViewByIdInTree5 != null) {
                                // view must itself be a RelativeLayout, or this cast throws
                                // instead of the NullPointerException below.
                                return CugSyncManager(
                                    view as RelativeLayout,
                                    findViewByIdInTree,
                                    findViewByIdInTree2,
                                    findViewByIdInTree3,
                                    findViewByIdInTree4,
                                    findViewByIdInTree5,
                                    2
                                )
                            }
                        }
                    }
                }
            }
            val resourceName = view.resources.getResourceName(i)
            throw NullPointerException("Missing required view with ID: ".plus(resourceName))
        }

        @JvmStatic
        fun getInstance(): CugSyncManager {
            // Locking on the class object makes the null check and the creation one step, so
            // concurrent first calls still get a single instance. instance is a public field, so
            // code that assigns it directly bypasses this.
            synchronized(CugSyncManager::class.java) {
                if (instance == null) {
                    instance = CugSyncManager(0)
                }
                return instance!!
            }
        }
    }
}

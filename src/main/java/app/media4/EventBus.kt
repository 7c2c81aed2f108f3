/*
 * Reuses two untyped fields, mListeners and mHandler, for many unrelated jobs. These include
 * registering location updates over a binder, loading classes by id, merging a loaded media list,
 * pushing states to LiveData and a future, dispatching events to listeners on the main thread,
 * wiring a camera preview, and handling search input. Each constructor fills the two fields with
 * the objects one group of methods expects, and each method casts them back. Calling a method on
 * an instance built by a non-matching constructor fails with a ClassCastException. The shared
 * instance from getInstance is built with mode 0, so only the listener-list methods suit it.
 */
package app.media4

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.util.Pair
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.MutableLiveData
import binder.BaseProxy
import binding.RootBinding
import cache.CacheLoader
import callbacks.CompletionHandler
import com.giphy.sdk.core.models.Media
import com.giphy.sdk.core.network.response.ListMediaResponse
import com.google.android.gms.location.LocationRequest
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall
import com.dormeren.smartms.lib.core.network.voip.STWSurfaceView
import com.dormeren.smartms.mybusiness.activity.ProcessByTabActivity
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import com.dormeren.smartms.ui.view.videostreaming.FloatingCameraPreview
import component.ComponentConfig
import component.ContextComponent
import features.ApiFeature
import futures.SettableResult
import gifs.MediaListCallback
import gmsapi.ClientCall
import app.callback.ListenerHolder
import gmsapi.ListenerKey
import hashing.IdHasher
import holders.ListenerSlot
import java.util.ArrayList
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Provider
import locationapi.CallbackTransport
import locationapi.ListenerRegistration
import locationapi.LocationClient
import locationapi.LocationServiceProxy
import locationapi.ParcelUtils
import locationapi.RequestWrapper
import locationapi.ResultCallback
import locationapi.StatusCallback
import locationapi.UpdateRegistration
import metadata.MetadataVersion
import names.ClassId
import operation.FailureState
import operation.Operation
import operation.SuccessState
import reflect.ClassReader
import resources.ResourceLoader
import results.FindResult
import states.BaseState
import streaming.LiveStreamSession
import videostreaming2.SurfaceCallback
import tasks.TaskSource

class EventBus : SurfaceCallback, SearchView.OnQueryTextListener, ClientCall, CompletionHandler, Operation, Provider<Any>, RootBinding {
    @JvmField
    var mListeners: Any? = null

    @JvmField
    var mHandler: Any? = null

    companion object {
        @JvmField
        var instance: EventBus? = null

        /**
         * Creates the instance under the class lock on first call and returns the same object
         * afterwards. Because instance is a public field, direct assignment elsewhere changes what
         * this returns.
         */
        @JvmStatic
        fun getInstance(): EventBus? {
            synchronized(EventBus::class.java) {
                if (instance == null) {
                    instance = EventBus(0)
                }
            }
            return instance
        }
    }

    /**
     * The accept method expects a ListenerSlot first and a LocationRequest second.
     */
    constructor(first: Any?, second: Any?) {
        mListeners = first
        mHandler = second
    }

    /**
     * Registers the slot's listener for location updates. It reads the holder under the slot lock
     * and requires its key, so a cleared key throws here. It then chooses a protocol from the
     * client's feature list and, under the listener map lock, reuses or replaces the transport for
     * that key before sending a one-way transaction built for the chosen protocol.
     */
    override fun accept(client: Any?, taskSource: Any?) {
        val source = taskSource as TaskSource
        val locationClient = client as LocationClient
        val slot = mListeners as ListenerSlot
        val request = mHandler as LocationRequest
        val holder: ListenerHolder = synchronized(slot) {
            slot.holder as ListenerHolder
        }
        val key = Objects.requireNonNull(holder.key as ListenerKey?)
        val features = locationClient.getAvailableFeatures()
        // services that offer this feature take the callback-based registration
        var supportsCallback = false
        if (features != null) {
            var index = 0
            var feature: ApiFeature?
            while (true) {
                if (index >= features.size) {
                    feature = null
                    break
                }
                feature = features[index]
                if ("location_updates_with_callback" == feature.name) {
                    break
                }
                index++
            }
            // A matching feature at version 0 still falls back to the older registration, as does
            // a null feature list.
            if (feature != null && feature.getVersion() >= 1L) {
                supportsCallback = true
            }
        }
        synchronized(locationClient.listenerMap) {
            var previous = locationClient.listenerMap[key] as CallbackTransport?
            val transport: CallbackTransport
            // On the older path an existing transport is kept and its slot is pointed at the new
            // holder. The replaced holder has its listener and key cleared so it stops receiving
            // updates. Setting previous to null means no old transport is passed on.
            if (previous != null && !supportsCallback) {
                val previousSlot = previous.slot
                synchronized(previousSlot) {
                    val current = previousSlot.holder as ListenerHolder
                    if (current !== holder) {
                        current.listener = null
                        current.key = null
                        previousSlot.holder = holder
                    }
                }
                transport = previous
                previous = null
            } else {
                // The new transport replaces any previous map entry. On the callback path previous
                // still holds the old transport, and it is sent along in the registration.
                transport = CallbackTransport(slot)
                locationClient.listenerMap[key] = transport
            }
            if (supportsCallback) {
                val service: BaseProxy = locationClient.getService() as LocationServiceProxy
                val identityHashCode = System.identityHashCode(key.listener)
                // A listener type T whose listener has identity hash 12345 gives the id "T@12345".
                val listenerId = "${key.listenerType}@$identityHashCode"
                val registration = ListenerRegistration(2, previous, transport, null, listenerId)
                val callback = StatusCallback(null, source)
                val parcel = Parcel.obtain()
                // The interface token must be written first, before the typed payloads. The
                // transaction code differs between the two paths.
                parcel.writeInterfaceToken(service.descriptor)
                ParcelUtils.writeTyped(parcel, registration)
                ParcelUtils.writeTyped(parcel, request)
                parcel.writeStrongBinder(callback)
                service.transactOneway(parcel, 88)
            } else {
                val service: BaseProxy = locationClient.getService() as LocationServiceProxy
                val requestWrapper = RequestWrapper(request, null, false, false, false, false, Long.MAX_VALUE)
                val resultCallback = ResultCallback(source, transport)
                val identityHashCode = System.identityHashCode(key.listener)
                val listenerId = "${key.listenerType}@$identityHashCode"
                val registration = UpdateRegistration(1, requestWrapper, null, transport, null, resultCallback, listenerId)
                val parcel = Parcel.obtain()
                parcel.writeInterfaceToken(service.descriptor)
                ParcelUtils.writeTyped(parcel, registration)
                service.transactOneway(parcel, 59)
            }
        }
    }

    /**
     * Dots in the relative name become '$' to form binary names. For example, Outer.Inner in
     * package a.b loads "a.b.Outer$Inner", and in the root package it loads "Outer$Inner". The
     * ClassLoader comes from the ClassLoader constructor. The method returns null when loading or
     * reading the class yields null.
     */
    fun findKotlinClass(classId: ClassId, jvmMetadataVersion: MetadataVersion): FindResult? {
        val relativeName = classId.relativeName().asString().replace('.', '$')
        val className = if (!classId.packageName().isRoot()) "${classId.packageName()}.$relativeName" else relativeName
        val loadedClass = BaseState.loadClassOrNull(mListeners as ClassLoader, className)
        if (loadedClass != null) {
            val classInfo = ClassReader.create(loadedClass)
            if (classInfo != null) {
                return FindResult(classInfo)
            }
        }
        return null
    }

    /**
     * A null response and an empty data list both skip the callback. Otherwise the Media held in
     * mHandler is put first, so 3 loaded items give a list of 4.
     */
    override fun onComplete(result: Any?, e: Throwable?) {
        val response = result as ListMediaResponse?
        val data: List<Media> = response?.data ?: emptyList()
        if (!data.isEmpty()) {
            val list = listOf(mHandler as Media) + data
            (mListeners as MediaListCallback).onMediaLoaded(list)
        }
    }

    /**
     * The event goes to the LiveData first. A SuccessState then completes the future with the
     * event, and a FailureState completes it with the failure's throwable. Any other state only
     * reaches the LiveData.
     */
    fun dispatchEvent(event: BaseState?) {
        (mListeners as MutableLiveData<BaseState?>).i(event)
        val future = mHandler as SettableResult<Any?>
        if (event is SuccessState) {
            future.set(event)
        } else if (event is FailureState) {
            future.setException(event.throwable)
        }
    }

    /**
     * Duplicates are ignored by equality, so a listener, or null, is stored at most once.
     */
    fun addListener(listener: EventBusListener?) {
        val listeners = mListeners as ArrayList<EventBusListener?>
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * An outgoing session gets the preview surface as its preview display; an incoming one gets it
     * as its main display.
     */
    override fun onSurfaceAvailable(view: STWSurfaceView?) {
        val session = mHandler as LiveStreamSession
        val sessionOutgoing = (session.call as STWLiveStreamCall).isSessionOutgoing()
        val preview = mListeners as FloatingCameraPreview
        if (sessionOutgoing) {
            (session.call as STWLiveStreamCall).setPreviewDisplay(preview.getPreviewDisplay())
        } else {
            (session.call as STWLiveStreamCall).setDisplay(preview.getPreviewDisplay())
        }
    }

    /**
     * Off the main thread the call re-posts itself to the handler and then runs again on the main
     * looper. The handler from the mode constructor is bound to the main looper, so this happens
     * at most once. Null entries are skipped.
     */
    fun dispatchOnMainThread(event: Any?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            (mListeners as ArrayList<EventBusListener?>).forEach { listener -> listener?.onEventReceived(event) }
        } else {
            (mHandler as Handler).post { dispatchOnMainThread(event) }
        }
    }

    /**
     * Builds a new ContextComponent on every call from the current values of both providers.
     */
    override fun get(): Any {
        val context = (mListeners as Provider<*>).get() as Context
        val config = (mHandler as Provider<*>).get()
        return ContextComponent(context, config as ComponentConfig)
    }

    override fun getRoot(): View {
        return mListeners as ScrollView
    }

    /**
     * Removes the first equal entry; an absent listener leaves the list unchanged.
     */
    fun removeListener(listener: EventBusListener?) {
        (mListeners as ArrayList<EventBusListener?>).remove(listener)
    }

    /**
     * Does nothing while the activity has no list fragment, yet still reports the change as
     * handled. The adapter is marked as searching with the new text before the view model reloads
     * data for the same query.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        val fragment = (mHandler as ProcessByTabActivity).listFragment
        if (fragment != null) {
            STWLoggerHelper.LOGGER.d(Pair.create("ProcessTabListFragment", "searchData"), "MY_BUSINESS", "search data")
            val adapter = fragment.mRecyclerAdapter
            adapter.isSearching = true
            adapter.searchQuery = newText
            adapter.notifyDataSetChanged()
            val viewModel = fragment.mViewModel
            val context = fragment.requireContext()
            viewModel.searchQuery = newText
            viewModel.loadData(context)
        }
        return true
    }

    /**
     * Returning true marks the submit as handled by this listener, after the SearchView loses
     * focus.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        (mListeners as SearchView).clearFocus()
        return true
    }

    constructor(apikey: String, isName: Boolean, enableVerificationMode: Boolean) {
        mListeners = ""
        mHandler = ""
        // The hasher is seeded with apikey plus "_" only when isName is false; otherwise it gets
        // an empty seed.
        val hasher = IdHasher(if (!isName) apikey + "_" else "", 0)
        mListeners = hasher.hash()
        // takeLast keeps the whole string when it has fewer than 32 characters. A 40-character
        // hash keeps its final 32.
        val last32hex = hasher.hash().takeLast(32)
        mHandler = last32hex
        if (enableVerificationMode && last32hex.length != 0) {
            // verification notice text; the result is not used
            ("\n            =================================================================\n            ====================== VERIFICATION MODE ========================\n\n            YOUR ANALYTICS ID IS: "
                    + last32hex
                    + "\n\n            1. Go to developers.giphy.com and start the verification process to\n            get your production API key.\n            2. You will be asked to enter a verification code during this process.\n            Copy and paste the code from above into the field provided\n            3. IMPORTANT: Remember to set \"enableVerificationMode = false\" once the\n            verification is done.\n            =================================================================\n            =================================================================\n        ").trimIndent()
        }
    }

    /**
     * Records the thread that created the instance.
     */
    constructor(value: Any?) {
        mListeners = value
        mHandler = Thread.currentThread()
    }

    constructor(loader: CacheLoader) {
        mListeners = loader
        mHandler = ConcurrentHashMap<Any, Any>()
    }

    constructor(classLoader: ClassLoader) {
        mListeners = classLoader
        mHandler = ResourceLoader()
    }

    /**
     * Only the root view and the content layout are kept; the other views are not stored.
     */
    constructor(
        rootView: ScrollView, iconView: AppCompatImageView, contentLayout: LinearLayout, firstButton: Button,
        titleText: CustomFontTextView, secondButton: Button, subtitleText: CustomFontTextView,
        detailText: CustomFontTextView, footerText: CustomFontTextView
    ) {
        mListeners = rootView
        mHandler = contentLayout
    }

    /**
     * For mode 7, both fields must be set before dispatchEvent runs, because it casts them. The
     * initial state thus reaches the LiveData at once. Any other mode, including the 0 used by
     * getInstance, sets up the listener list and a main-looper handler.
     */
    constructor(mode: Int) {
        when (mode) {
            7 -> {
                mListeners = MutableLiveData<BaseState?>()
                mHandler = SettableResult<Any?>()
                dispatchEvent(Operation.INITIAL_STATE)
            }
            else -> {
                mListeners = ArrayList<EventBusListener?>()
                mHandler = Handler(Looper.getMainLooper())
            }
        }
    }

    /**
     * The session goes into mHandler and the preview into mListeners, matching the casts in
     * onSurfaceAvailable.
     */
    constructor(session: LiveStreamSession, preview: FloatingCameraPreview) {
        mHandler = session
        mListeners = preview
    }
}

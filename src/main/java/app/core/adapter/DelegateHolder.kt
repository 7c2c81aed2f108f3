package app.core.adapter

import accessibility.ViewAction
import android.graphics.Bitmap
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.os.Build
import android.os.Handler
import android.util.Pair
import android.util.SparseArray
import android.view.View
import androidx.appcompat.widget.ActionMenuPresenter
import androidx.viewpager2.widget.ViewPager2
import audio.AudioLevelModel
import camera.ConfigSource
import camera.MutableOptions
import camera.MutableOptionsStore
import camera.OptionKey
import camera.OptionsConfig
import camera.OptionsSnapshot
import camera.StateLock
import capture.DelegateSource
import checks.Preconditions
import closing.StreamCloser
import app.resources.ColorResolver
import com.dormeren.smartms.call.common.adapter.VoIPParticipantItemView
import com.dormeren.smartms.lib.core.api_ktx.call.listeners.AudioCaptureListner
import com.dormeren.smartms.lib.core.volley.CodedException
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.map.ISearchLocation
import com.dormeren.smartms.ui.activity.MediaPreviewActivity
import de.hdodenhof.circleimageview.CircleImageView
import compat.SessionCompatBase
import compat.TextUtil
import cues.CueTimeline
import app.util.PermissionDialogCallback
import errors.VolleyErrorListener
import androidx.camera.core.impl.utils.futures.FutureCallback
import highlight.BorderHighlighter
import http.EndpointSettings
import app.download.HttpRequestWrapper
import app.download.HttpResult
import app.download.UrlProvider
import imaging.BitmapProcessor
import consumers.ValueConsumer
import interop.CaptureOptions
import invites.InviteGuestBody
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.util.Objects
import json.JsonMapper
import kotlin.coroutines.Continuation
import androidx.appcompat.view.menu.MenuPresenter
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.SubMenuBuilder
import net.openid.appauth.AuthorizationException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.mockito.exceptions.base.MockitoException
import pager.PagerAccessibilityProvider
import plugin.PluginFilter
import reader.PluginFileReader
import recording.VideoRecorder
import requests.RequestHooks
import server.ServerAddress
import sessions.HandlerWrapper
import sessions.SessionCompatApi28
import support.CallFuture
import support.FailureValue
import support.FutureBase
import support.TagLogger
import tasks.TaskListener
import tasks.TaskMonitor
import tokens.TokenGrantResponse
import work.WorkQueue
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors.AuthorizationFailureException

/**
 * Consolidates multiple delegate classes using a `when` block based on a type constant.
 */
class DelegateHolder(
    /** Object that the behaviour selected by [kind] works on. */
    var payload: Any?,
    val kind: Int
) :
    FutureCallback<Any?>,
    ConfigSource,
    PermissionDialogCallback,
    BorderHighlighter,
    UrlProvider,
    ViewAction,
    MenuPresenter.Callback,
    TaskListener<Any?>,
    ValueConsumer<Bitmap>,
    VolleyErrorListener,
    CueTimeline,
    AudioCaptureListner,
    DelegateSource,
    Callback {

    /**
     * Builds the payload each kind needs when none is supplied; kinds not listed here start with a
     * null payload and rely on one being assigned.
     */
    constructor(kind: Int) : this(
        when (kind) {
            3 -> StateLock(Any())
            9 -> LinkedHashMap<Any?, Any?>()
            11 -> ArrayList<Any?>()
            16 -> SparseArray<Any?>()
            22 -> WorkQueue()
            27 -> MutableOptionsStore.create()
            else -> null
        },
        kind
    )

    /**
     * On API 28 and later the session wrapper takes no handler; older versions route callbacks
     * through the given handler, which may be null.
     */
    constructor(delegate: CameraCaptureSession, handler: Handler?) : this(
        if (Build.VERSION.SDK_INT >= 28) SessionCompatApi28(delegate, null) else SessionCompatBase(delegate, HandlerWrapper(handler)),
        28
    )

    override fun getDelegate(): StateLock {
        return payload as StateLock
    }

    override fun hideBorder() {
        val target = payload as VoIPParticipantItemView

        val binding = target.binding
        (binding.view as CircleImageView).setBorderWidth(0)
    }

    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        val target = payload as ActionMenuPresenter
        val selection: MenuBuilder? = target.c
        val handled = false
        // Reselecting the current menu is not treated as handled and leaves the stored id
        // unchanged.
        if (menu === selection) {
            return false
        }
        // Only submenus reach this point; any other menu type fails the cast.
        target.N0 = (menu as SubMenuBuilder).item.itemId
        val callback: MenuPresenter.Callback? = target.e
        return callback?.onOpenSubMenu(menu) ?: handled
    }

    fun executeRequest(): HttpResult {
        var responseCode: HttpResult? = HttpResult()
        // Every path returns a non-null result: the success path, a null result from the wrapper,
        // and any exception all end with 19 unless the server result stood.
        try {
            Logger.d(Pair.create("InviteGuestRequest", "executeHttpRequest"), "NETWORK|HTTP", "executeHttpRequest")
            val target = payload as InviteGuestBody
            val json = JsonMapper().toJson(target)
            responseCode = HttpRequestWrapper(1).execute("POST", null, json, true, RequestHooks(15))
            val responseBody: String? = if (responseCode != null) responseCode.data.toString() else null
            Logger.d(Pair.create("InviteGuestRequest", "execute"), "NETWORK|HTTP", "http request executed httpResult: $responseCode")
            Logger.d(Pair.create("InviteGuestRequest", "execute"), "NETWORK|HTTP", "http request executed result: $responseBody")
            // A body that parses as a JSON object with an "error" key counts as a failure even
            // when the HTTP call itself returned a result, so the code is forced to 19.
            if (responseBody != null && responseBody.isNotEmpty() && (JsonMapper().fromJson(Map::class.java, responseBody) as Map<*, *>).containsKey("error")) {
                responseCode!!.responseCode = 19
            }
            if (responseCode != null) {
                return responseCode
            }
            responseCode = HttpResult()
            responseCode.responseCode = 19
            return responseCode
        } catch (e: Exception) {
            Logger.e(Pair.create("InviteGuestRequest", "execute"), e, "NETWORK|HTTP", "Error")
            // The exception can be thrown before the wrapper returns, in which case no result
            // object exists yet to carry the code.
            if (responseCode == null) {
                responseCode = HttpResult()
            }
            responseCode.responseCode = 19
            return responseCode
        }
    }

    fun buildSessionConfig(): CaptureOptions {
        // The snapshot is taken now, so later changes to the store do not reach the returned
        // options.
        val target = payload as MutableOptionsStore
        val settings = OptionsSnapshot.from(target)
        return CaptureOptions(settings, 0x2)
    }

    /**
     * Returns the first source that reads as non-null and stops; a null read skips to the next
     * URL, and an empty list yields null.
     */
    fun readPluginSource(urls: ArrayList<URL?>): String? {
        var result: String? = null
        val iterator = urls.iterator()
        while (iterator.hasNext()) {
            val url = iterator.next()
            var stream: InputStream? = null
            val source: String?
            try {
                // A null URL throws inside the try, so it surfaces as the same plugin-reading
                // exception as an I/O failure.
                stream = url!!.openStream()
                source = PluginFileReader.read(stream)
                if (source == null) {
                    continue
                }
                (payload as PluginFilter).javaClass
            } catch (e: Exception) {
                // Any read failure aborts the whole scan rather than skipping that URL.
                throw MockitoException("Problems reading plugin implementation from: $url", e)
            } finally {
                // Runs on every path, including the skip on a null read, so no stream stays open.
                StreamCloser.closeQuietly(stream)
            }
            result = source
            break
        }
        return result
    }

    /**
     * Collects every non-null source in URL order; unlike the single-source reader it never stops
     * early.
     */
    fun readAllPluginSources(urls: ArrayList<URL?>): ArrayList<String?> {
        val accumulator: ArrayList<String?> = ArrayList()
        val iterator = urls.iterator()
        while (iterator.hasNext()) {
            val url = iterator.next()
            var stream: InputStream? = null
            try {
                stream = url!!.openStream()
                val source: String? = PluginFileReader.read(stream)
                if (source == null) {
                    continue
                }
                (payload as PluginFilter).javaClass
                accumulator.add(source)
            } catch (e: Exception) {
                throw MockitoException("Problems reading plugin implementation from: $url", e)
            } finally {
                StreamCloser.closeQuietly(stream)
            }
        }
        return accumulator
    }

    fun onTokenResponse(tokenResponse: TokenGrantResponse?, error: AuthorizationException?) {
        // The suspended caller is resumed exactly once, with the response on success or a failure
        // otherwise.
        val continuation = payload as Continuation<TokenGrantResponse?>

        if (tokenResponse != null) {
            Logger.i(Pair("OpenIDConnectManager", "performTokenRequest"), "OIDC|OPEN_ID_CONNECT", "Perform TokenRequest grant response received successfully")
            // Only the presence of each token is logged, never its value.
            Logger.d(Pair("OpenIDConnectManager", "performTokenRequest"), "OIDC|OPEN_ID_CONNECT", "AT: " + (tokenResponse.accessToken != null) + ", RT: " + (tokenResponse.refreshToken != null) + ", IDT: " + (tokenResponse.idToken != null))
            continuation.resumeWith(Result.success(tokenResponse))
        } else {
            Logger.w(Pair("OpenIDConnectManager", "performTokenRequest"), "OIDC|OPEN_ID_CONNECT", "Authorization Response Error")
            // A missing response is a failure even when no error object was supplied.
            continuation.resumeWith(Result.failure(AuthorizationFailureException("Authorization Response Error", error)))
        }
    }

    fun setCaptureValue(key: CaptureRequest.Key<*>, value: Any?) {
        // The camera key is mapped to the option key used by the store before the value is put.
        val key1: OptionKey = CaptureOptions.optionFor(key)
        (payload as MutableOptionsStore).putOption(key1, value)
    }

    override fun getUrl(): String? {
        var url: String? = payload as String?
        if (TextUtil.isBlank(url)) {
            url = null
        } else {
            // Replaces every occurrence of the placeholder with the current host followed by the
            // endpoint base path.
            url = url!!.replace("KEYWORD_FQDN", ServerAddress.host() + EndpointSettings.current.basePath())
        }
        return url
    }

    override fun onBitmapReady(bitmap: Bitmap) {
        // The bitmap is recycled even if processing throws, so the processor must not keep a
        // reference to it.
        try {
            (payload as BitmapProcessor).process(bitmap)
        } finally {
            bitmap.recycle()
        }
    }

    override fun onFailure(e: Throwable) {
        // Kind 2 wraps a plain runnable that only cares about success, so failures are dropped.
        if (kind == 2) {
            return
        }
        val target = payload as VideoRecorder
        Preconditions.checkState("In-progress recording shouldn't be null", target.inProgressRecording != null)
        // A recording that is already closing has its own shutdown path, so the failure does not
        // change state.
        if (target.inProgressRecording!!.isClosing) {
            return
        }
        e.toString()
        TagLogger.log("Recorder")
        // Without an encoder the error state is 8, otherwise 6.
        val errorType: Int = if (target.encoder == null) 8 else 6
        target.updateState(errorType)
    }

    override fun onSuccess(responses: Any?) {
        // Kind 2 runs its runnable on success; any other kind restores the recorder state saved
        // before the operation.
        if (kind == 2) {
            (payload as Runnable).run()
        } else {
            TagLogger.log("Recorder")
            val target = payload as VideoRecorder
            target.updateState(target.restoreState)
        }
    }

    override fun getConfig(): OptionsConfig {
        return OptionsSnapshot.DEFAULT
    }

    override val eventSink: MutableOptions
        get() = throw null

    override fun onCloseMenu(menu: MenuBuilder, closing: Boolean) {
        // Closing a submenu closes the whole menu tree from its root before the callback is told.
        if (menu is SubMenuBuilder) {
            menu.rootMenu.close(false)
        }
        val target = payload as ActionMenuPresenter
        val callback: MenuPresenter.Callback? = target.e
        callback?.onCloseMenu(menu, closing)
    }

    override fun indexOf(itemId: Long): Int {
        return -1
    }

    override fun onGoPrevious(view: View): Boolean {
        // Computed from the view passed in, not from the provider's pager; it can be -1 on the
        // first page.
        val newPosition: Int = (view as ViewPager2).getCurrentItem() - 1
        val target = payload as PagerAccessibilityProvider
        val binding = target.viewPager as ViewPager2
        // Whether or not the page changes, the action is reported as handled.
        if (binding.r) {
            binding.c(newPosition, true)
            return true
        } else {
            return true
        }
    }

    /**
     * Sets a 5-pixel-wide border and applies the highlight colour; hiding only resets the width to
     * 0.
     */
    override fun highlightBorder() {
        val target = payload as VoIPParticipantItemView
        val binding = target.binding
        (binding.view as CircleImageView).setBorderWidth(5)
        val binding2 = target.binding
        val color = ColorResolver.getColor(target.context, 2131100327)
        (binding2.view as CircleImageView).setBorderColor(color)
    }

    override fun onAudioCaptureVolumeChanged(volume: Int) {
        val target = payload as AudioLevelModel
        val volumeState = target.volumeState
        volumeState.update(null, volume)
    }

    override fun onFailure(call: Call, exception: IOException) {
        val target = payload as CallFuture
        // The future is completed only if its value slot is still null, so the first of failure or
        // response wins and later callbacks are ignored.
        if (FutureBase.atomics.compareAndSetValue(target, null, FailureValue(Objects.requireNonNull(exception)))) {
            FutureBase.complete(target)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val target = payload as CallFuture
        var value: Any? = response
        // A null value would look like "not yet set" to the compare-and-set, so a null response is
        // stored as the shared null marker.
        if (response == null) {
            value = FutureBase.NULL_VALUE
        }
        if (FutureBase.atomics.compareAndSetValue(target, null, value)) {
            FutureBase.complete(target)
        }
    }

    override fun getTimestamp(position: Int): Long {
        return 0
    }

    override fun onCallbackAllowPermissionDialog() {
        val target = payload as MediaPreviewActivity
        target.permissionAllowed = true
    }

    override fun onCallbackDeniedPermissionDialog() {
        val target = payload as MediaPreviewActivity
        target.finish()
    }

    override fun getVersion(): Int {
        return 1
    }

    override fun onVolleyError(error: CodedException?) {
        // A null target means nobody is listening any more, so the error is dropped.
        val target = payload as ISearchLocation?
        if (target == null) {
            return
        }
        // Error code 6 is reported to the listener as true; every other error, including a null
        // one, as false.
        if (error != null && error.getErrorCode() == 6) {
            target.onError(true)
            return
        }
        target.onError(false)
    }

    override fun onStarted(result: Any?) {
        (payload as TaskMonitor).javaClass
    }

    override fun onStopped(result: Any?) {
        (payload as TaskMonitor).javaClass
    }

    override fun getItems(groupId: Long): List<*> {
        return payload as List<*>
    }

    override fun onPaused(result: Any?) {
        (payload as TaskMonitor).javaClass
    }

}

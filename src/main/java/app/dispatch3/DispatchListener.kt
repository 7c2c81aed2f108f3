package app.dispatch3

import activityresult.ActivityOutcome
import activityresult.ResultCallback
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.os.Trace
import android.text.Editable
import android.util.Pair
import android.view.Surface
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import availability.AvailabilityHandler
import availability.AvailabilityOption
import callbacks.LocationAddressHandler
import callbacks.ResultNotifier
import callbacks.ValueCallback
import app.notify2.CallsMainManager
import calls.FirstCallStoppedTask
import camera.CameraInitTask
import camera.CameraRuntime
import camera.CameraUpdateSource
import camera.SurfaceProvision
import cameracore.SessionSetup
import cameracore.UpdateListener
import cameracore.UpdateSource
import cameraprovider.CameraProviderState
import camerautil.ExecutorHelper
import camlog.CameraLog
import cleanup.CancellationTask
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.call.features.externalcall.view.VoIPLiveCallOutView
import com.dormeren.smartms.call.features.livecall.view.VoIPLiveCallView
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.data.item.AttachmentUpload
import com.dormeren.smartms.lib.core.data.provider.AttachmentUploadProvider
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.service.CompleterCallback
import com.dormeren.smartms.lib.googlemap.GoogleLocationParserKt
import com.dormeren.smartms.lib.googlemap.model.GooglePosition
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.ui.view.ContentCommitListener
import componentdi.ComponentUpdateSource
import componentdi.DependencyContainer
import components.ComponentFactory
import components.ComponentSpec
import consumers.CompleterConsumer
import cookies.MemoryCookieJar
import copying.StreamCopyJob
import dialer.DialerKeyListener
import dialerui.DialerBinding
import eventsync.EventSyncManager
import eventsync.EventSyncTask
import futurechain.FutureChain
import futurechain.FutureOps
import futurechain.ImmediateFuture
import futures.FutureCompleter
import futures.FutureResolver
import http.HttpConnection
import http.RequestExecutor
import inputcontent.CommitContentListener
import inputcontent.CommittedContent
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import library.version.LibraryVersion
import logutil.LogUtils
import network.NetworkUtils
import okhttp3.OkHttpClient
import output.OutputTarget
import places.PlaceLocation
import preview.TextureViewImpl
import processes.ProcessListViewModel
import relays.CameraInitFunction
import serverurl.ServerUrls
import sources.StreamSource
import streams.StreamCopier
import tasks.CompletionListener
import tasks.PendingTask
import tasks.TaskContinuation
import textcheck.StringChecks
import uploadrequest.UploadRequest
import uploads.AttachmentUploadService
import app.attachment.upload.ExtraAttachmentUploadService
import versioning.VersionExtractor
import video.StreamUpdateCallback
import text.StringFormatter

/**
 * Shared callback object: [kind] selects which of the listener roles below is served,
 * and [first] / [second] carry the objects that role works on.
 */
class DispatchListener(
  @JvmField val kind: Int,
  @JvmField val first: Any?,
  @JvmField val second: Any?
) : STWEventListener<STWEvent>, ResultCallback, CommitContentListener, FutureResolver, UpdateListener,
    ValueCallback, ComponentFactory, DialerKeyListener, RequestExecutor, webresponse.ResponseListener,
    CompletionListener, TaskContinuation, AvailabilityHandler {

  /**
   * Kind 12 serves onResponse: the deferred is stored in first and the activity in second, as the
   * Context there.
   */
  constructor(activity: Activity, differed: CompletableDeferred<ApiResult<List<PlaceLocation>>>) :
    this(12, differed, activity)

  override fun onDialerKeyClicked(key: String) {
    when (kind) {
      21 -> {
        val view = first as VoIPLiveCallOutView
        val onKeyChanges = second as (Int) -> Unit
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "onDialerKeyClicked"), "CALL_OUT",
          "keyboard key value: " + key)
        val text: Editable = view.binding.keyInput.text
        // When there is no cursor the selection start is -1, so it is clamped to 0 and the key is
        // inserted at the start.
        text.insert(Math.max(view.binding.keyInput.selectionStart, 0), key)
        // Digits map to their own value, "*" to 16, "#" to 18, and any other key to 24.
        when (key) {
          "0" -> onKeyChanges(0)
          "1" -> onKeyChanges(1)
          "2" -> onKeyChanges(2)
          "3" -> onKeyChanges(3)
          "4" -> onKeyChanges(4)
          "5" -> onKeyChanges(5)
          "6" -> onKeyChanges(6)
          "7" -> onKeyChanges(7)
          "8" -> onKeyChanges(8)
          "9" -> onKeyChanges(9)
          "*" -> onKeyChanges(16)
          "#" -> onKeyChanges(18)
          else -> onKeyChanges(24)
        }
      }
      else -> {
        val view = first as VoIPLiveCallView
        val onKeyChanges = second as (Int) -> Unit
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "onDialerKeyClicked"), "AUDIO_LIVE_CALL",
          "keyboard key value: " + key)
        val text: Editable = view.binding.keyInput.text
        text.insert(Math.max(view.binding.keyInput.selectionStart, 0), key)
        when (key) {
          "0" -> onKeyChanges(0)
          "1" -> onKeyChanges(1)
          "2" -> onKeyChanges(2)
          "3" -> onKeyChanges(3)
          "4" -> onKeyChanges(4)
          "5" -> onKeyChanges(5)
          "6" -> onKeyChanges(6)
          "7" -> onKeyChanges(7)
          "8" -> onKeyChanges(8)
          "9" -> onKeyChanges(9)
          "*" -> onKeyChanges(16)
          "#" -> onKeyChanges(18)
          else -> onKeyChanges(24)
        }
      }
    }
  }

  override fun attachCompleter(completer: FutureCompleter): Any? {
    when (kind) {
      5 -> {
        val runtime = first as CameraRuntime
        val executor = runtime.executor
        // The start time is taken before the task is queued so that time spent waiting on the
        // executor is included.
        val elapsedRealtime = SystemClock.elapsedRealtime()
        executor.execute(CameraInitTask(runtime, second as Context, executor, completer, elapsedRealtime, 0))
        return "CameraX initInternal"
      }
      // The completer is only stored in the shared reference; whoever holds that reference
      // completes it later.
      7 -> {
        val request = first as SurfaceProvision
        (second as AtomicReference<FutureCompleter>).set(completer)
        return "SurfaceRequest-surface-recreation(" + request.hashCode() + ")"
      }
      19 -> {
        val state = first as CameraProviderState
        val runtime = second as CameraRuntime
        // Holding state.lock makes setting up the init chain atomic against other users of the
        // same provider state.
        synchronized(state.lock) {
          val chain = FutureChain.from(ImmediateFuture.EMPTY)
          val initFunction = CameraInitFunction(runtime, 17)
          val executor = ExecutorHelper.directExecutor()
          FutureOps.addCallback(FutureOps.transformAsync(chain, initFunction, executor),
            CompleterCallback(5, completer, runtime), ExecutorHelper.directExecutor())
          return "ProcessCameraProvider-initializeCameraX"
        }
      }
      // The completer's hash is stored under the stream-update tag so the tag can be matched to
      // this request, and it also appears in the returned description, e.g.
      // "androidx.camera.video.VideoCapture.streamUpdate[0x1a2b]".
      20 -> {
        val hash: Int = completer.hashCode()
        val setup = second as SessionSetup
        setup.base.tagBundle.tags.put("androidx.camera.video.VideoCapture.streamUpdate", hash)
        // Shared flag that the cancellation task sets, letting the stream callback see that the
        // completer was cancelled.
        val cancelled = AtomicBoolean(false)
        val callback = StreamUpdateCallback(cancelled, completer, setup)
        completer.addCancellationListener(CancellationTask(cancelled, setup, 7, callback),
          ExecutorHelper.directExecutor())
        setup.base.addCallback(callback)
        return String.format("%s[0x%x]", "androidx.camera.video.VideoCapture.streamUpdate",
          completer.hashCode())
      }
      else -> {
        // The surface is handed to the request with a direct executor; the consumer completes the
        // completer with the result.
        val impl = first as TextureViewImpl
        CameraLog.debug("TextureViewImpl")
        val request = impl.surfaceRequest
        val executor = ExecutorHelper.directExecutor()
        val consumer = CompleterConsumer(completer, 7)
        val surface = second as Surface
        request.provideSurface(surface, executor, consumer)
        return "provideSurface[request=" + impl.surfaceRequest + " surface=" + surface + "]"
      }
    }
  }

  /**
   * Returns true only when a MIME type in first matches the committed content. If the permission
   * request throws, the commit is reported as unhandled.
   */
  override fun onCommitContent(info: CommittedContent, flags: Int, opts: Bundle?): Boolean {
    val sdk = Build.VERSION.SDK_INT
    var handled = false
    // Flag 1 asks for read permission on the committed content URI.
    if (sdk >= 25 && (flags and 1) != 0) {
      try {
        info.impl.requestPermission()
      } catch (e: Exception) {
        return handled
      }
    }
    for (mimeType in first as Array<String>) {
      if (info.impl.description.hasMimeType(mimeType)) {
        (second as ContentCommitListener?)?.onContentCommitted(info, flags, opts)
        handled = true
        break
      }
    }
    return handled
  }

  override fun onAvailabilitySelected(newState: AvailabilityOption, result: ResultNotifier) {
    val context = second as Context
    val labelRes = newState.labelRes
    var changed = true
    val availability: Int
    // Only this one label resource maps to availability 0; every other option maps to 1.
    if (2132019303 == labelRes) {
      availability = 0
    } else {
      availability = 1
    }
    val isConnected = NetworkUtils.isConnected(context)
    val delegate = STWLoggerHelper.LOGGER
    StringFormatter.logBoolean(" isConnected value : ", isConnected, delegate,
      Pair.create("IxnoTroViewModel", "changeAvailability"), "SETTINGS")
    // With no network a toast is shown and false is reported without touching the stored setting.
    if (!isConnected) {
      delegate.i(Pair.create("IxnoTroViewModel", "changeAvailability"), "SETTINGS", " Network unavailable ")
      Toast.makeText(context, 2132018542, 1).show()
      changed = false
    } else {
      val current = STWAccountSettings.getInstance().getUserAvailability(context).toInt()
      LogUtils.logInt(" availability value : ", current, delegate,
        Pair.create("IxnoTroViewModel", "changeAvailability"), "SETTINGS")
      // The setting is updated only when the chosen value differs from the stored one; an equal
      // value reports false.
      if (availability != current) {
        STWAccountSettings.getInstance().updateUserAvailability(context, availability, null)
      } else {
        changed = false
      }
    }
    // The notifier is always called exactly once, with true only if an update was sent.
    result.notifyResult(changed)
  }

  override fun onResult(result: Any?) {
    when (kind) {
      1 -> {
        val outcome = result as ActivityOutcome
        // A result code of -1 is Activity.RESULT_OK, so the data goes to first; any other code
        // invokes second.
        if (outcome.resultCode == -1) {
          (first as ((Intent?) -> Unit)?)?.invoke(outcome.data)
        } else {
          (second as (() -> Unit)?)?.invoke()
        }
      }
      13 -> {
        // A true result runs first and false runs second; either may be null and is then skipped.
        if (result as Boolean) {
          (first as (() -> Unit)?)?.invoke()
        } else {
          (second as (() -> Unit)?)?.invoke()
        }
      }
      else -> {
        val outcome = result as ActivityOutcome
        val onSuccess = first as (Intent?) -> Unit
        val onCancel = second as (Intent?) -> Unit
        val data = outcome.data
        val resultCode = outcome.resultCode
        // Only RESULT_OK (-1) and RESULT_CANCELED (0) are handled; any other result code calls
        // neither callback.
        if (resultCode == -1) {
          STWLoggerHelper.LOGGER.d(Pair.create("ActivityForResultUtilKt", "startActivityForResult"),
            "APPLICATION", "success")
          onSuccess(data)
        } else if (resultCode == 0) {
          STWLoggerHelper.LOGGER.d(Pair.create("ActivityForResultUtilKt", "startActivityForResult"),
            "APPLICATION", "cancel")
          onCancel(data)
        }
      }
    }
  }

  override fun create(container: DependencyContainer): Any? {
    when (kind) {
      10 -> {
        val context = container.get(Context::class.java) as Context
        val version = (second as VersionExtractor).extract(context)
        // The version string comes from second, run on the container's Context, and is paired with
        // the name held in first.
        return LibraryVersion(first as String, version)
      }
      else -> {
        val name = first as String
        val component = second as ComponentSpec
        // endSection sits in finally so the trace section is closed even when the factory throws.
        try {
          Trace.beginSection(name)
          return component.factory.create(container)
        } finally {
          Trace.endSection()
        }
      }
    }
  }

  override fun then(task: PendingTask): Any? {
    val store = first as com.google.firebase.messaging.i_2
    val key = second as String
    // The removal is done under the store's lock; the same task is passed straight on, unchanged.
    synchronized(store) {
      (store.b as androidx.collection.f_2<String, Any?>).remove(key)
      return task
    }
  }

  @Throws(IOException::class)
  override fun execute(): Any? {
    var connection: HttpConnection? = null
    var result: Any? = null
    when (kind) {
      16 -> {
        val fileSize = second as kotlin.jvm.internal.t_2
        try {
          val buffer = ServerUrls.baseUrl()
          val url: String?
          if (buffer == null) {
            url = null
          } else {
            url = buffer.append("/attachment_upload").toString()
          }
          if (url != null) {
            connection = HttpConnection("GET", 30000, url, false, true)
            result = connection
          }
          // With no base URL, connection stays null and is still passed on, so parseUploadedSize
          // must cope with a null connection. fileSize.a is forwarded as held.
          return AttachmentUploadService.parseUploadedSize(connection, fileSize.a)
        } finally {
          if (result != null) {
            connection?.disconnect()
          }
        }
      }
      17 -> {
        val request = first as UploadRequest
        try {
          val path = request.path
          val url: String?
          if (path != null) {
            url = ServerUrls.resolveUrl(path)
          } else {
            url = null
          }
          if (url != null) {
            connection = HttpConnection("HEAD", 30000, url, false, true)
            result = connection
          }
          // As with kind 16, a missing path or unresolvable URL passes a null connection to
          // parseHeadResponse.
          return AttachmentUploadService.parseHeadResponse(connection)
        } finally {
          if (result != null) {
            connection?.disconnect()
          }
        }
      }
      else -> {
        val service = first as ExtraAttachmentUploadService
        val uploadId = second as String
        // An empty id, or an id with no stored upload, makes no request and returns null, since
        // result is never assigned on this path.
        if (!StringChecks.isEmpty(uploadId)) {
          val provider = AttachmentUploadProvider.getInstance()
          val upload: AttachmentUpload? = provider.getUpload(uploadId)
          if (upload != null) {
            val netId = upload.netId
            val buffer = ServerUrls.baseUrl()
            val url = buffer?.append("/log_upload/")?.append(netId)?.toString()
            // The connection is built before the try, so the finally block disconnects it whether
            // parsing returns or throws.
            val uploadConnection = HttpConnection("HEAD", 30000, url, false, true)
            try {
              return service.parseHeadResponse(uploadConnection)
            } finally {
              uploadConnection.disconnect()
            }
          }
          Logger.w(Pair.create("ExtraAttachmentUploadService", "getAttachmentUploadedSize"),
            "ATTACHMENT|ATTACHMENT_UPLOAD", "AttachmentUpload is null")
        }
        return result
      }
    }
  }

  override fun onComplete(task: PendingTask) {
    (first as com.google.firebase.messaging.g_2).a(second as Intent)
  }

  /**
   * Zero for connect, read and write timeouts means no timeout in OkHttp. Cookies go to a fresh
   * MemoryCookieJar per client, so each built client starts with none, and TLS uses the socket
   * factory and trust manager held in first and second.
   */
  fun buildHttpClient(): OkHttpClient {
    val builder = OkHttpClient.Builder()
    val unit = TimeUnit.MILLISECONDS
    return builder.connectTimeout(0L, unit).readTimeout(0L, unit).writeTimeout(0L, unit).cookieJar(MemoryCookieJar())
      .sslSocketFactory(first as SSLSocketFactory, second as X509TrustManager).build()
  }

  override fun onUpdate(source: UpdateSource) {
    // Forwards the update, reporting the held source instead of the given one.
    when (kind) {
      6 -> {
        val owner = first as CameraUpdateSource
        (second as UpdateListener).onUpdate(owner)
      }
      else -> {
        val owner = first as ComponentUpdateSource
        (second as UpdateListener).onUpdate(owner)
      }
    }
  }

  @Throws(IOException::class)
  fun writeTo(target: OutputTarget) {
    val job = second as StreamCopyJob
    val source = first as StreamSource?
    val stream: InputStream = checkNotNull(source!!.openStream())
    (job.copier as StreamCopier).copy(stream, target)
  }

  /**
   * Kinds 0 and 22 do their work in launched coroutines, so onEvent returns before that work
   * finishes.
   */
  override fun onEvent(event: STWEvent) {
    when (kind) {
      0 -> {
        val viewModel = first as OperationalStatusViewModel
        val context = second as Context
        STWLoggerHelper.LOGGER.d(Pair.create("OperationalStatusViewModel",
          "subscribeForOperationalStatusEvents"), "OPERATIONAL_STATUS",
          "operationalStatus event = " + event)
        viewModel.viewModelScope.launch(block = OperationalStatusEventHandler(event, viewModel, context, null))
      }
      14 -> {
        val firstCall = first as STWVCall
        val call = second as STWVCall
        STWLoggerHelper.LOGGER.d(Pair.create("CallsMainManager", "subscribeForFirstCallEvents"), "VOIP",
          LogUtils.join(" the first call : ", firstCall.sessionID, " is stopped"))
        // Clearing firstCall before launching means a repeated stop event finds null and starts no
        // second task.
        if (CallsMainManager.firstCall != null) {
          CallsMainManager.firstCall = null
          // The holder is created first so the launched task can reach its own Job through
          // jobRef.a once launch returns.
          val jobRef = kotlin.jvm.internal.u_2(0)
          val mMainApplicationCoroutineScope: CoroutineScope = MainApplication.mMainApplicationCoroutineScope
          jobRef.a = mMainApplicationCoroutineScope.launch(Dispatchers.Main,
            block = FirstCallStoppedTask(call, jobRef, null))
        }
      }
      22 -> {
        val manager = first as EventSyncManager
        val context = second as Context
        val task = EventSyncTask(manager, context, null)
        manager.scope.launch(block = task)
      }
      else -> {
        val viewModel = first as ProcessListViewModel
        val listener = second as STWEventListener
        // These five event types only mark pendingAction; "updated" and "OWN.changed" also trigger
        // reload(); any other type changes nothing. In every case the event is then passed on to
        // the wrapped listener.
        if (event.type != "mybusiness.process_OWN.success"
          && event.type != "mybusiness.process.update.success"
          && event.type != "mybusiness.process_UPLOAD.failure"
          && event.type != "mybusiness.process_DOWNLOAD.failure"
          && event.type != "mybusiness.process_DOWNLOAD.finished") {
          if (event.type == "mybusiness.process.updated"
            || event.type == "mybusiness.process_OWN.changed") {
            viewModel.pendingAction = 27
            viewModel.reload()
          }
        } else {
          viewModel.pendingAction = 27
        }
        listener.onEvent(event)
      }
    }
  }

  override fun onResponse(response: String?) {
    val context = second as Context
    val differed = first as CompletableDeferred<ApiResult<List<PlaceLocation>>>
    val list = ArrayList<PlaceLocation>()
    LogUtils.logString("google near by places api response ", response, STWLoggerHelper.LOGGER,
      Pair.create("GoogleMapRepositoryImpl", "getGoogleNearByPlacesURL"), "GEOLOCATION_GOOGLE")
    // A null or empty response still completes the deferred, with an empty success list.
    if (response != null && response.length != 0) {
      val radius = context.resources.getInteger(2131427441)
      val positions = GoogleLocationParserKt.parseGoogleSearchNear(response, radius)
      list.addAll(positions?.map { position: GooglePosition ->
        PlaceLocation(
          position.latitude?.toDoubleOrNull() ?: 0.0,
          position.longitude?.toDoubleOrNull() ?: 0.0,
          address = position.address
        )
      } ?: emptyList())
    }
    differed.complete(ApiResult.Success(list))
  }

  override fun onValue(value: Any?) {
    val address = value as String
    (first as LocationAddressHandler).onAddressResolved(second as Location, address)
  }
}

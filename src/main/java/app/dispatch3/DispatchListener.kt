/*
 * Serves as a single callback object for many unrelated Android and app listener interfaces, with
 * the constructor's kind number choosing the behaviour in methods that check it, and the untyped
 * first and second fields supplying the objects each behaviour casts to and works on. Methods that
 * ignore kind assume first and second already hold the types they cast to, so the creator must
 * pair each kind with the right objects before the callback fires. Dialer keys, activity results,
 * upload-size HTTP tasks and event subscriptions switch on kind. The secondary constructor builds
 * the nearby-places response handler, whose deferred is completed from onResponse.
 */
package app.dispatch3

import logging.LogHelper
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.util.Pair
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import ui.myrules.ItemCallback
import ui.myrules.Span
import callbacks.LocationAddressHandler
import geolocation2.GeoCoderManager
import callbacks.ValueCallback
import app.notify2.CallsMainManager
import callsmain.IncomingCallTask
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
import com.dormeren.smartms.lib.googlemap.GoogleLocationParserKt
import com.dormeren.smartms.lib.googlemap.model.GooglePosition
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.ui.view.ContentCommitListener
import com.facebook.react.modules.network.ReactCookieJarContainer
import copying.StreamCopyJob
import app.dialer.DialerKeyListener
import eventsync.EventSyncManager
import eventsync.EventSyncTask
import app.download.HttpUploadConnection
import app.download.Task
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.media.StringUtil
import app.network.NetworkSettingsHelper
import okhttp3.OkHttpClient
import output.OutputTarget
import app.map2.MapLocation
import processes.ProcessListViewModel
import app.giphy.util.ContactsUpdater
import sources.StreamSource
import streams.StreamCopier
import app.data.entity.AttachmentEntity
import app.attachment.upload.AttachmentUploadService2
import app.attachment.upload.ExtraAttachmentUploadService
import text.StringFormatter

/**
 * Shared callback object: [kind] selects which of the listener roles below is served,
 * and [first] / [second] carry the objects that role works on.
 */
class DispatchListener(
  @JvmField val kind: Int,
  @JvmField val first: Any?,
  @JvmField val second: Any?
) : STWEventListener<STWEvent>, ActivityResultCallback<Any?>, InputConnectionCompat.OnCommitContentListener,
    ValueCallback, DialerKeyListener, Task, com.android.volley.Response.Listener<String?>,
    ItemCallback {

  /**
   * Fixes kind at 12 and stores the deferred in first and the activity in second; onResponse reads
   * the deferred from first and casts second to a Context.
   */
  constructor(activity: Activity, differed: CompletableDeferred<ApiResult<List<MapLocation>>>) :
    this(12, differed, activity)

  /**
   * Kind 21 drives the outgoing-call view and every other kind the live-call view; each inserts
   * the key into the key input and reports a numeric code to the callback held in second.
   */
  override fun onDialerKeyDown(key: String) {
    when (kind) {
      21 -> {
        val view = first as VoIPLiveCallOutView
        val onKeyChanges = second as (Int) -> Unit
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "onDialerKeyClicked"), "CALL_OUT",
          "keyboard key value: " + key)
        val text: Editable = view.binding.keyInput.text
        // selectionStart is -1 when the field has no cursor, so the max with 0 makes the key go to
        // the start instead of throwing.
        text.insert(Math.max(view.binding.keyInput.selectionStart, 0), key)
        // Digits map to their own value, "*" to 16, "#" to 18 and any other string to 24; for
        // example pressing "#" inserts "#" and calls onKeyChanges(18).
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

  /**
   * Reports true only when content is accepted; a failed permission request or no matching MIME
   * type leaves handled false.
   */
  override fun onCommitContent(info: InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean {
    val sdk = Build.VERSION.SDK_INT
    var handled = false
    // Flag 1 asks for read permission on the committed content URI.
    if (sdk >= 25 && (flags and 1) != 0) {
      try {
        // If the permission request throws, the method returns false at once and the listener is
        // never told about the content.
        info.requestPermission()
      } catch (e: Exception) {
        return handled
      }
    }
    // first holds the accepted MIME types; the loop stops at the first match, so the listener in
    // second is notified at most once, and an empty array yields false.
    for (mimeType in first as Array<String>) {
      if (info.description.hasMimeType(mimeType)) {
        (second as ContentCommitListener?)?.onContentCommitted(info, flags, opts)
        handled = true
        break
      }
    }
    return handled
  }

  /**
   * Ignores kind; newState.start is compared with the availability_on string resource to pick 0
   * for on or 1 for any other label, and the outcome is reported through result.cycleFavoriteItem.
   */
  override fun onResult(newState: Span, result: GeoCoderManager) {
    val context = second as Context
    val labelRes = newState.start
    var changed = true
    val availability: Int
    if (com.dormeren.smartms.R.string.availability_on == labelRes) {
      availability = 0
    } else {
      availability = 1
    }
    val isConnected = NetworkSettingsHelper.isConnected(context)
    val delegate = STWLoggerHelper.LOGGER
    LogHelper.logValue(" isConnected value : ", isConnected, delegate,
      Pair.create("IxnoTroViewModel", "changeAvailability"), "SETTINGS")
    // Offline, a toast is shown and changed is false, so the stored availability is left
    // untouched.
    if (!isConnected) {
      delegate.i(Pair.create("IxnoTroViewModel", "changeAvailability"), "SETTINGS", " Network unavailable ")
      Toast.makeText(context, 2132018542, 1).show()
      changed = false
    } else {
      val current = STWAccountSettings.getInstance().getUserAvailability(context).toInt()
      LogHelper.logValue(" availability value : ", current, delegate,
        Pair.create("IxnoTroViewModel", "changeAvailability"), "SETTINGS")
      // Writing only when the wanted value differs means choosing the current state again reports
      // changed as false and sends no update.
      if (availability != current) {
        STWAccountSettings.getInstance().updateUserAvailability(context, availability, null)
      } else {
        changed = false
      }
    }
    result.cycleFavoriteItem(changed)
  }

  /**
   * resultCode -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED; kind 1 and the default kind read
   * an ActivityResult, while kind 13 expects a Boolean.
   */
  override fun onActivityResult(result: Any?) {
    when (kind) {
      1 -> {
        val outcome = result as ActivityResult
        // For kind 1 any code other than OK, not just cancel, runs the callback held in second.
        if (outcome.resultCode == -1) {
          (first as ((Intent?) -> Unit)?)?.invoke(outcome.data)
        } else {
          (second as (() -> Unit)?)?.invoke()
        }
      }
      13 -> {
        // Kind 13 runs first when the Boolean is true and second otherwise; either may be null and
        // then nothing runs.
        if (result as Boolean) {
          (first as (() -> Unit)?)?.invoke()
        } else {
          (second as (() -> Unit)?)?.invoke()
        }
      }
      else -> {
        val outcome = result as ActivityResult
        val onSuccess = first as (Intent?) -> Unit
        val onCancel = second as (Intent?) -> Unit
        val data = outcome.data
        val resultCode = outcome.resultCode
        // In the default kind, codes other than OK and CANCELED call neither callback.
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

  /**
   * Kind 16 asks for a new attachment net id, kind 17 and the default kind ask for an uploaded
   * size; the HTTP connection is disconnected before returning.
   */
  @Throws(IOException::class)
  override fun execute(): Any? {
    var connection: HttpUploadConnection? = null
    var result: Any? = null
    when (kind) {
      16 -> {
        val fileSize = second as kotlin.jvm.internal.Ref.LongRef
        try {
          val buffer = ContactsUpdater.getBaseUrl()
          val url: String?
          if (buffer == null) {
            url = null
          } else {
            url = buffer.append("/attachment_upload").toString()
          }
          if (url != null) {
            connection = HttpUploadConnection("GET", 30000, url, false, true)
            result = connection
          }
          // fileSize is a LongRef, so its element is read here when the task runs.
          return AttachmentUploadService2.requestAttachmentNetId(connection, fileSize.element)
        } finally {
          // result is set only together with connection, so this disconnects exactly when a
          // connection was created.
          if (result != null) {
            connection?.disconnect()
          }
        }
      }
      17 -> {
        // first is the attachment row (AttachmentUploadService2.handleAttachmentUploadedBytes): the
        // HEAD goes to its upload URL, as WakeLockManager's uploaded-size request does.
        val attachment = first as AttachmentEntity
        try {
          val url: String? = ContactsUpdater.buildAttachmentUploadUrl(attachment.serverId)
          if (url != null) {
            connection = HttpUploadConnection("HEAD", 30000, url, false, true)
            result = connection
          }
          return AttachmentUploadService2.requestUploadedSize(connection)
        } finally {
          if (result != null) {
            connection?.disconnect()
          }
        }
      }
      else -> {
        val service = first as ExtraAttachmentUploadService
        val uploadId = second as String
        // An empty upload id or an unknown upload skips the request and returns result, which is
        // still null in this branch.
        if (!StringUtil.isEmpty(uploadId)) {
          val provider = AttachmentUploadProvider.getInstance()
          val upload: AttachmentUpload? = provider.getAttachmentUploadById(uploadId)
          if (upload != null) {
            val netId = upload.netId
            val buffer = ContactsUpdater.getBaseUrl()
            // The URL is the base URL plus "/log_upload/" and the upload's net id, or null when
            // there is no base URL.
            val url = buffer?.append("/log_upload/")?.append(netId)?.toString()
            val uploadConnection = HttpUploadConnection("HEAD", 30000, url, false, true)
            try {
              return service.requestUploadedSize(uploadConnection)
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

  /**
   * Zero timeouts mean OkHttp applies no connect, read or write time limit; first must hold the
   * SSL socket factory and second its trust manager.
   */
  fun buildHttpClient(): OkHttpClient {
    val builder = OkHttpClient.Builder()
    val unit = TimeUnit.MILLISECONDS
    return builder.connectTimeout(0L, unit).readTimeout(0L, unit).writeTimeout(0L, unit).cookieJar(ReactCookieJarContainer())
      .sslSocketFactory(first as SSLSocketFactory, second as X509TrustManager).build()
  }

  /**
   * Opens the stream from the source in first and copies it into target with the job's copier; use
   * closes the stream even if the copy throws.
   */
  @Throws(IOException::class)
  fun writeTo(target: OutputTarget) {
    val job = second as StreamCopyJob
    val source = first as StreamSource?
    val stream: InputStream = checkNotNull(source!!.openStream())
    stream.use { (job.copier as StreamCopier).copy(it, target) }
  }

  /**
   * Kind 0 forwards the event to the view model, 14 reacts to the first call stopping, 22 starts
   * an event sync, and any other kind filters process events before passing them on.
   */
  override fun onEvent(event: STWEvent) {
    when (kind) {
      0 -> {
        val viewModel = first as OperationalStatusViewModel
        val context = second as Context
        STWLoggerHelper.LOGGER.d(Pair.create("OperationalStatusViewModel",
          "subscribeForOperationalStatusEvents"), "OPERATIONAL_STATUS",
          "operationalStatus event = " + event)
        // The handler runs in the view model's scope, so it is cancelled with the view model.
        viewModel.viewModelScope.launch { viewModel.handleOperationalStatusEvent(event, context) }
      }
      14 -> {
        val firstCall = first as STWVCall
        val call = second as STWVCall
        STWLoggerHelper.LOGGER.d(Pair.create("CallsMainManager", "subscribeForFirstCallEvents"), "VOIP",
          StringFormatter.concat(" the first call : ", firstCall.sessionID, " is stopped"))
        // Clearing firstCall before launching means a repeated event finds it null and does not
        // start a second IncomingCallTask.
        if (CallsMainManager.firstCall != null) {
          CallsMainManager.firstCall = null
          // The Ref is handed to IncomingCallTask and then filled with the Job that launch
          // returns.
          val jobRef = kotlin.jvm.internal.Ref.ObjectRef<kotlinx.coroutines.Job?>()
          val mMainApplicationCoroutineScope: CoroutineScope = MainApplication.mMainApplicationCoroutineScope
          jobRef.element = mMainApplicationCoroutineScope.launch(Dispatchers.Main,
            block = IncomingCallTask(call, jobRef, null))
        }
      }
      22 -> {
        val manager = first as EventSyncManager
        val context = second as Context
        val task = EventSyncTask(manager, context, null)
        // A new EventSyncTask is created for each event and runs in the manager's scope.
        manager.scope.launch(block = task)
      }
      else -> {
        val viewModel = first as ProcessListViewModel
        val listener = second as STWEventListener<STWEvent>
        // The five listed types set pendingAction to 27 without reloading, the updated and
        // OWN_changed types set it and reload, and other types change nothing; all events then
        // reach the listener in second.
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

  /**
   * Completes the deferred with a Success in every path that returns, so a null or empty response
   * yields an empty list instead of leaving the caller waiting.
   */
  override fun onResponse(response: String?) {
    val context = second as Context
    val differed = first as CompletableDeferred<ApiResult<List<MapLocation>>>
    val list = ArrayList<MapLocation>()
    LogHelper.logValue("google near by places api response ", response, STWLoggerHelper.LOGGER,
      Pair.create("GoogleMapRepositoryImpl", "getGoogleNearByPlacesURL"), "GEOLOCATION_GOOGLE")
    if (response != null && response.length != 0) {
      // The integer resource gives the radius passed to the parser along with the raw response.
      val radius = context.resources.getInteger(2131427441)
      val positions = GoogleLocationParserKt.parseGoogleSearchNear(response, radius)
      // Null positions are dropped, and a missing or unparsable latitude or longitude becomes 0.0
      // rather than skipping the place.
      list.addAll(positions?.filterNotNull()?.map { position: GooglePosition ->
        MapLocation(
          position.latitude?.toDoubleOrNull() ?: 0.0,
          position.longitude?.toDoubleOrNull() ?: 0.0,
          address = position.address
        )
      } ?: emptyList())
    }
    differed.complete(ApiResult.Success(list))
  }

  /**
   * Ignores kind; value must be the resolved address string, given to the handler in first
   * together with the Location in second.
   */
  override fun onValue(value: Any?) {
    val address = value as String
    (first as LocationAddressHandler).onAddressResolved(second as Location, address)
  }
}

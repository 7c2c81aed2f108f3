/*
 * Packs many unrelated callbacks into one Function1 object: a constructor records a case number
 * and up to two captured values, and invoke casts its argument and those captures to the types
 * that case expects, then runs that case's body. The cases cover API result handling, message
 * request setup, log file export, push-to-talk floor handling, adapter check callbacks, USB device
 * selection, location permission prompts and subscriber lookup from the contact database. Each
 * case reads only input, first and second, so a caller must pair the case number with values of
 * the matching types or a cast throws ClassCastException. Most cases return Unit, while some
 * return a Boolean, null, an ApiResult, subscriber details or whatever a delegated method returns.
 */
package app.dispatch3

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.util.Pair
import android.view.View
import android.view.ViewConfiguration
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import androidx.room.util.StringUtil
import account.AccountManager
import app.attachment.upload.MyBusinessUploadService
import app.call4.ContactSearchCallback
import app.brarotec.DMChannelRepository
import app.brarotec.FlagSetter
import app.config7.AppConfig
import app.audio.output.AudioOutputDialogController
import core.SdkEnvironment
import app.data.entity.LiteGroup
import app.data.entity.LitePhone
import app.data.entity.LitePhoneWithContact
import app.data.entity.LiteSingleContact
import database.DatabaseProvider
import app.di.PreferenceStore
import app.dialog.DialogHelper
import app.json.JsonSerializer
import app.media.DateUtil
import app.messaging2.MessagingManager
import app.callbacks.MessageCompletionCallback
import preferences.PreferenceHelper
import app.probe2.MessageSendCallback
import app.probe2.ProbeReportManager
import app.process3.CreateConversationTask
import app.processform.ProcessFormUntakeLeadDialogListener
import app.provider.ContentProviderHelper
import app.ptt2.BasePttActivity
import app.ptt3.ListeningState
import app.settings.DeviceLocationTrackingCallback
import app.settings.SettingAccessoriesFragment
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import app.upload.OperationParams
import app.util.FileUtil
import app.util.ListUtils
import app.util.PermissionUtil
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.contact.activity.DialerActivityKt
import com.dormeren.smartms.lib.actuator.api.USBDevice
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWOperationalStatus
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriberDetails
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationUpdated
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.DateTimeItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack
import com.dormeren.smartms.lib.core.data.item.ServiceMessage
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.core.network.voip.FloorControlChannel
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.core.service.SmartMSSender
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.messaging.adapter.SelectedConversationAdapter
import com.dormeren.smartms.messaging.adapter.SelectedPinConversationAdapter
import com.dormeren.smartms.messaging.view.BaseMessageActionBarView
import com.dormeren.smartms.messaging.viewholder.ThreadViewHolder
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity
import com.dormeren.smartms.ui.activity.ContactFilterActivity
import com.dormeren.smartms.ui.activity.NotificationMessagePopupActivity
import com.dormeren.smartms.ui.view.videostreaming.FloatingCameraPreview
import com.dormeren.smartms.voip.adapter.VoipChannelAdapter
import com.dormeren.smartms.voip.ui.adapter.VoipContactItemAdapter
import com.dormeren.smartms.voip.viewholder.BaseVoipChannelViewHolderKt
import java.io.File
import java.util.ArrayList
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Single-argument function whose body is selected by [caseIndex];
 * [first] and [second] hold the values captured for that body.
 */
class DispatchLambda : Function1<Any?, Any?> {

    /**
     * Set once at construction; invoke's when block matches it against the case numbers, and any
     * number without its own branch falls through to the final branch that builds subscriber
     * details.
     */
    val caseIndex: Int

    /**
     * Meaning depends on caseIndex: a Context in cases 2 and 3 and in the final branch, and a
     * function in cases 0, 15, 16, 25 and 26.
     */
    val first: Any?

    val second: Any?

    constructor(caseIndex: Int, first: Any?, second: Any?) {
        // Values are stored in the order given, so the caller must pass them in the order the
        // chosen case reads them.
        this.caseIndex = caseIndex
        this.first = first
        this.second = second
    }

    // A function passed as the last argument is stored as the first captured value.
    constructor(caseIndex: Int, second: Any?, first: Function1<*, *>) {
        // The trailing function becomes first, which is where cases such as 15, 16, 25 and 26 read
        // their function from, while the value passed before it becomes second.
        this.caseIndex = caseIndex
        this.second = second
        this.first = first
    }

    /**
     * Fixes caseIndex to 17, the push-to-talk button branch, with the repository as first and the
     * context as second; the callback argument is not stored.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(repository: DMChannelRepository, context: Context, callback: ContactSearchCallback?) {
        caseIndex = 17
        first = repository
        second = context
    }

    /**
     * Each branch casts input, first and second itself, so a value of the wrong type for the
     * chosen case fails only when that branch reaches its cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any?): Any? {
        // Shared return value for the branches that produce no result of their own.
        val unit = Unit

        when (caseIndex) {

            // Case 0 handles the result of a connection-status request: a success logs and calls
            // first with the flag, and an error logs the message and calls second with no
            // arguments.
            0 -> {
                val apiResult = input as ApiResult<*>
                val onSuccess = first as Function1<Any, Any?>
                val onFail = second as Function0<Any?>
                when (apiResult) {
                    is ApiResult.Success<*> -> {
                        // A successful result whose data is null counts as not disconnected, so
                        // onSuccess receives false.
                        val isTechnicalDisconnected = apiResult.data as Boolean? ?: false
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("BaseViewModel", "getSubscriberConnectionStatus"),
                            "CONTACT",
                            " isTechnicalDisconnected = $isTechnicalDisconnected"
                        )
                        onSuccess(isTechnicalDisconnected)
                    }

                    is ApiResult.Error<*> -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("BaseViewModel", "onError"),
                            "CONTACT",
                            "error getting contact connection status : ${apiResult.error?.message}"
                        )
                        onFail()
                    }
                }
                return unit
            }

            // Case 1 configures a message request builder by attaching a MessageSendCallback built
            // from the ProbeReportManager in first and the nullable action type in second.
            1 -> {
                val messageRequestBuilder = input as MessageRequest.Builder
                val probeReportManager = first as ProbeReportManager
                val actionType = second as Int?
                messageRequestBuilder.callback(MessageSendCallback(probeReportManager, actionType))
                return unit
            }

            // Case 2 runs once the log file names arrive: file logging is switched off, the filter
            // preference is stored as the text of false, and the VoIP log level is reconfigured
            // before the optional callback in second receives the names.
            2 -> {
                val fileNames = input as List<String?>?
                Logger.enableFileLog(false)
                val context = first as Context
                PreferenceStore.getPreferences(context).putString("enable_log_to_file_filter", false.toString())
                VoipSessionManager.configureVoipLogLevel(context)
                (second as STWLoggerHelper.Callback<Any?>?)?.onFinish(fileNames)
                return unit
            }

            // Case 3 turns exported log files into content URIs under
            // ContentProviderHelper.authority, e.g. a file named a.log becomes a URI whose path is
            // archive_log/a.log.
            3 -> {
                val value = input as List<File?>?
                var result: ArrayList<Uri?>? = null
                if (value != null && value.isNotEmpty()) {
                    for (file in value) {
                        if (result == null) result = ArrayList()
                        // Only the file name goes into the URI, so two files with the same name in
                        // different folders give equal URIs.
                        val path = file!!.name
                        result.add(
                            Uri.Builder()
                                .scheme("content")
                                .authority(ContentProviderHelper.authority)
                                .appendPath("archive_log")
                                .appendPath(path)
                                .build()
                        )
                    }
                    // File logging is turned off and the preference reset only when at least one
                    // file came back; with no files the logging state is left as it was.
                    Logger.enableFileLog(false)
                    val context = first as Context
                    PreferenceStore.getPreferences(context).putString("enable_log_to_file_filter", false.toString())
                    VoipSessionManager.configureVoipLogLevel(context)
                }
                (second as STWLoggerHelper.LoggerCallback<Any?>?)?.onFinish(result)
                return unit
            }

            // Case 4 forwards a channel check-box change to VoipChannelAdapter.handleCheckResult,
            // with the adapter in first and the view holder in second, and returns what that
            // method returns.
            4 -> {
                val isChecked = input as Boolean
                return VoipChannelAdapter.handleCheckResult(
                    first as VoipChannelAdapter,
                    second as BaseVoipChannelViewHolderKt,
                    isChecked
                )
            }

            // Case 5 handles the answer to a close-conversation request: input is the server date
            // text, first the conversation and second the context.
            5 -> {
                val result = input as String?
                val conversation = first as STWConversation
                val context = second as Context
                // A null or empty date leaves convertedDate null, so the stored message later uses
                // the local request time as its server date.
                val convertedDate =
                    if (result != null && result.isNotEmpty()) DateUtil.parseDate(result)
                    else null
                // Without a thread id nothing is stored and no event is sent, yet the branch still
                // returns ApiResult.Success(true).
                val threadId = conversation.threadId
                if (threadId != null) {
                    // The same Int id is used for the database lookups, the thread id text on the
                    // message and the dispatched event.
                    val threadIdValue = threadId.toInt()
                    SmartMSSender.getInstance()
                    // The local date and the fallback server date are both the current time in
                    // milliseconds as decimal text.
                    val endRequestTS = System.currentTimeMillis().toString()
                    // A parsed date of 1000 ms gives "1000"; a missing date gives the same text as
                    // endRequestTS.
                    val serverDate =
                        convertedDate?.time?.toString() ?: endRequestTS
                    val messageUUID = UUID.randomUUID().toString()
                    val thread =
                        DatabaseProvider.getInstance(context).threadDao().findById(threadIdValue)
                    // When the thread row is missing only a debug line is logged, but the closed
                    // event below is still dispatched.
                    if (thread == null) {
                        Logger.d(
                            Pair.create(
                                "SmartMSSender",
                                "handleCloseConversationRequestResultCallBack"
                            ),
                            "MESSAGE", "thread is null"
                        )
                    } else {
                        // The service message has type 30, a fresh random UUID and the current
                        // account name as sender.
                        val message = ServiceMessage()
                        message._setThreadId(threadIdValue.toString())
                        // A thread with no group id gives the message an empty group id.
                        message._setGroupId(thread.groupId ?: "")
                        message._setUuid(messageUUID)
                        message._setLocalDate(endRequestTS)
                        message._setServerDate(serverDate)
                        message._setMessageType(30)
                        message._setSenderNumber(AccountManager.getUserName(context))
                        // The message is stored with the SDK state's context, not the context
                        // captured in second.
                        MessageDataProvider.getInstance()
                            .addMessage(SdkEnvironment.sdkState.context, message)
                        // The thread is read again after the message has been stored.
                        val t = DatabaseProvider.getInstance(context).threadDao().findById(threadIdValue)
                        // The update starts from the row as it is after addMessage: unread count
                        // is set to zero, closed to 1 and favorite to 0.
                        if (t != null) {
                            t.unreadCount = 0L
                            t.isClosed = 1L
                            t.isFavorite = 0L
                            DatabaseProvider.getInstance(context).threadDao().update(t)
                            // Cleared after the row update so cached thread data read earlier is
                            // not reused.
                            ThreadDataProvider.getInstance().clearCache()
                        }
                    }
                    // The conversation.closed event is sent whenever a thread id exists, whether
                    // or not the thread row was found.
                    val event = ConversationUpdated(
                        threadIdValue,
                        "conversation.closed"
                    )
                    MessagingManager.dispatchEvent(event)
                }
                return ApiResult.Success(true)
            }

            // Case 6 writes into the shared holder in first: true gives a new
            // FloatingCameraPreview for the session id in second, false clears it to null.
            6 -> {
                val isReady = input as Boolean
                // Ref.ObjectRef is the holder Kotlin uses for a captured var, so the caller sees
                // the new preview in its own variable.
                val preview = first as Ref.ObjectRef<FloatingCameraPreview?>
                val sessionId = second as String
                preview.element = if (isReady) FloatingCameraPreview(sessionId, true, false) else null
                return unit
            }

            // Case 7 forwards a contact check change to the adapter in first for the contact in
            // second and returns that method's result.
            7 -> {
                val isChecked = input as Boolean
                return (first as VoipContactItemAdapter).handleOnCheckedChangeListener(
                    second as STWSingleContact,
                    isChecked
                )
            }

            // Case 8 applies a loaded operational status list to ContactFilterActivity: the
            // selected ids from second are set before the statuses, then the whole list and row 0
            // are refreshed.
            8 -> {
                val newStatusesList = input as List<*>
                val activity = first as ContactFilterActivity
                // Selected ids go in before the statuses so the adapter holds both when
                // notifyDataSetChanged runs.
                activity.operationalStatusAdapter?.selectedIds = ListUtils.toArrayList(second as List<*>?)
                val adapter = activity.operationalStatusAdapter
                if (adapter != null) {
                    adapter.statuses = ListUtils.toArrayList(newStatusesList)
                    adapter.notifyDataSetChanged()
                    adapter.notifyItemChanged(0)
                }
                activity.operationalStatuses = newStatusesList as MutableList<STWOperationalStatus>?
                if (newStatusesList.size == 0) {
                    // The default filter layout is hidden when the list is empty and shown when it
                    // has any status.
                    activity.defaultFilterLayout?.visibility = View.GONE
                } else {
                    activity.defaultFilterLayout?.visibility = View.VISIBLE
                }
                return unit
            }

            // Case 9 prepares a message request from the notification popup: acknowledgement comes
            // from second, cached files are deleted after completion, and a
            // MessageCompletionCallback is bound to the activity; it returns null rather than
            // Unit.
            9 -> {
                val builder = input as MessageRequest.Builder
                val activity = first as NotificationMessagePopupActivity
                builder.isRequireAcknowledgement(second as Boolean)
                builder.canDeleteCashedFileAfterCompletion(true)
                builder.callback(MessageCompletionCallback(activity))
                return null
            }

            // Case 11 reacts to a call update in a push-to-talk screen: input is the new call and
            // second the call this lambda was created for.
            11 -> {
                val newCall = input as STWVCall?
                val activity = first as BasePttActivity
                val stwvCall = second as STWVCall
                // Only a new call of type 12 in which this user is talking stores the captured
                // call's session id, not the new call's, as temp_active_call_id; the
                // FloorControlChannel cast runs after the type check.
                if (newCall != null &&
                    newCall.currentCallType == 12 &&
                    (newCall as FloorControlChannel).iAmTalking()
                ) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("BasePttActivity", "setTempCallId"),
                        "PTT_CALL", "save TempCallId in preference"
                    )
                    PreferenceHelper.getPreferences(activity)
                        .putString("temp_active_call_id", stwvCall.sessionIdentifier)
                } else {
                    // Otherwise the active call is registered only when the view model's current
                    // call is neither reconnecting nor on hold; no current call counts as neither.
                    val reconnectingCall = activity.viewModel.callData.currentCall
                    if (reconnectingCall == null || !reconnectingCall.isReconnecting()) {
                        val heldCall = activity.viewModel.callData.currentCall
                        if (heldCall == null || !heldCall.isSessionOnHold()) {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create("BasePttActivity", "setTempCallId"),
                                "PTT_CALL", "update active CallId"
                            )
                            activity.viewModel.registerActiveCall()
                        }
                    }
                }
                return unit
            }

            // Case 13 guards leaving a process form lead; input is the action to run once leaving
            // is confirmed.
            13 -> {
                val onConfirm = input as Function0<Any?>
                val activity = first as ProcessFormActivity
                val currentStack = second as STWProcessStack
                // When ask_cancel_owner_dialog is set, with AppConfig.enableVibrate as its
                // default, an ask-again dialog is shown and its listener decides whether onConfirm
                // runs; otherwise onConfirm runs at once.
                if (PreferenceHelper.getPreferences(activity)
                        .getBoolean("ask_cancel_owner_dialog", AppConfig.enableVibrate)
                ) {
                    val message = activity.getString(R.string.abort_lead_message)
                    // The abort message is a format string filled with the current process label.
                    val contentMsg =
                        java.lang.String.format(message, currentStack.process.label)
                    DialogHelper.showAskAgainDialog(
                        activity,
                        activity.getString(R.string.attention),
                        contentMsg,
                        R.string.btn_continue,
                        R.string.txt_cancel,
                        R.string.dialog_global_ask_again_message,
                        true,
                        ProcessFormUntakeLeadDialogListener(activity, onConfirm)
                    )
                } else {
                    onConfirm()
                }
                return unit
            }

            // Case 14 handles the contact picker result in ProcessFormActivity: a non-empty
            // selected_contacts list starts a conversation with those contacts and the camera URI
            // in second.
            14 -> {
                val data = input as Intent?
                val activity = first as ProcessFormActivity
                if (data != null) {
                    // From Android 13 the typed getParcelableArrayListExtra overload is used;
                    // earlier releases use the older generic form.
                    val contacts: ArrayList<*>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        data.getParcelableArrayListExtra("selected_contacts", Parcelable::class.java)
                    else
                        data.getParcelableArrayListExtra<Parcelable>("selected_contacts")

                    // A null intent, a missing extra or an empty list ends the case without
                    // creating anything.
                    if (contacts != null && contacts.isNotEmpty()) {
                        val viewModel = activity.viewModel
                        val cameraUri = second as Uri?
                        val mimeType = FileUtil.getMimeType(activity, cameraUri)
                        // The task runs on the IO dispatcher in the view model's scope, so it is
                        // cancelled together with the view model.
                        viewModel.viewModelScope.launch(
                            Dispatchers.IO,
                            block = { CreateConversationTask(
                                activity,
                                contacts,
                                cameraUri,
                                mimeType
                            ).run() }
                        )
                    }
                }
                return unit
            }

            // Case 15 filters events: an event passes only if its type equals the string in second
            // and the condition in first accepts it; the condition is not called when the type
            // differs, as && short-circuits.
            15 -> {
                val itEvent = input as STWEvent
                val typeToMatch = second as String
                val customCondition = first as Function1<STWEvent, Boolean>

                return itEvent.type == typeToMatch &&
                        customCondition(itEvent)
            }

            // Case 16 works like case 15 but matches the type against any entry of the array in
            // second.
            16 -> {
                val itEvent = input as STWEvent
                val types = second as Array<String>
                val customCondition = first as Function1<STWEvent, Boolean>

                return types.contains(itEvent.type) &&
                        customCondition(itEvent)
            }

            // Case 17 handles push-to-talk button actions for DMChannelRepository: input 0 runs
            // the branch logged as action down, 1 or 3 the branch logged as action up, and any
            // other value does nothing.
            17 -> {
                val actionType = input as Int
                val repository = first as DMChannelRepository
                val context = second as Context
                // The type of its value picks the path: types 1, 2 and 4 share one path, type 3 is
                // a ListeningState, and any other type does nothing on release.
                val pushButtonState = repository._pushButtonState
                if (actionType != 0) {
                    if (actionType == 1 || actionType == 3) {
                        /* get the current action mode from stored in preference --*/
                        val actionMode = PreferenceHelper.getPreferences(context)
                            .getInt(
                                "setting_walkie_talkie_action_mode",
                                AppConfig.retryCount
                            )
                        // Time since the press stored lastFloorTimestamp, e.g. a press at 10000 ms
                        // and a release at 10300 ms give 300, a short press when below the
                        // long-press timeout.
                        val deltaTime =
                            System.currentTimeMillis() - repository.lastFloorTimestamp
                        // Reset to -1 so a second release with no new press gives a very large
                        // delta and never counts as a short press.
                        repository.lastFloorTimestamp = -1L
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(
                                "DMChannelRepository",
                                "handlePttActionUp"
                            ),
                            "VOIP_PTT",
                            "hand PTT action UP when push button state =  ${pushButtonState.value.type} - actionMode = $actionMode - deltaTime = $deltaTime"
                        )

                        val stateType = pushButtonState.value.type
                        if (stateType == 1 || stateType == 2 || stateType == 4) {
                            // a short press is handled on the UP action
                            if (deltaTime < ViewConfiguration.getLongPressTimeout() &&
                                (DMChannelRepository.hasOnlyAudioFlag(actionMode) ||
                                        DMChannelRepository.hasVideoAndAudioFlags(actionMode))
                            ) {
                                // A short release toggles the floor only in audio-only mode,
                                // requesting it when not talking and not pending and releasing it
                                // otherwise; with both audio and video flags a short release
                                // returns with no action.
                                if (DMChannelRepository.hasOnlyAudioFlag(actionMode)) {
                                    val value = repository.dmChannel

                                    if (null != value) {
                                        if (!value.iAmTalking() && !value.isPendingMode) {
                                            // The request passes an empty lambda, so no flag is
                                            // set afterwards, unlike the FlagSetter passed on
                                            // press.
                                            repository.requestFloor {}
                                        } else {
                                            repository.releaseFloor()
                                        }
                                    }
                                }
                                // Returning here skips the reset of pendingFloorRequest at the end
                                // of the release path.
                                return unit
                            }
                            // Reached in video-only mode at any press length, or with both flags
                            // on a long press; the floor is released unless someone else is
                            // talking.
                            if (DMChannelRepository.hasOnlyVideoFlag(actionMode) ||
                                DMChannelRepository.hasVideoAndAudioFlags(actionMode)
                            ) {
                                val value2 = repository.dmChannel

                                if (null != value2) {
                                    if (value2.isPocTalking && !value2.iAmTalking()) {
                                        STWLoggerHelper.LOGGER.d(
                                            Pair.create(
                                                "DMChannelRepository",
                                                "handlePttActionUp"
                                            ),
                                            "VOIP_PTT", " another one is talking"
                                        )
                                    } else {
                                        repository.releaseFloor()
                                    }
                                }
                            }
                        } else if (stateType == 3) {
                            // With queuing on, a short release queues only in audio-only mode and
                            // returns; otherwise video-only or audio-and-video mode queues a floor
                            // request.
                            val listeningState = pushButtonState.value as ListeningState
                            if (listeningState.queuingEnabled) {
                                if (deltaTime < ViewConfiguration.getLongPressTimeout() &&
                                    (DMChannelRepository.hasOnlyAudioFlag(actionMode) ||
                                            DMChannelRepository.hasVideoAndAudioFlags(actionMode))
                                ) {
                                    if (DMChannelRepository.hasOnlyAudioFlag(actionMode)) {
                                        repository.queueFloorForCall()
                                    }
                                    return unit
                                }
                                if (DMChannelRepository.hasOnlyVideoFlag(actionMode) ||
                                    DMChannelRepository.hasVideoAndAudioFlags(actionMode)
                                ) {
                                    repository.queueFloorForCall()
                                }
                            } else if (repository.pendingFloorRequest &&
                                DMChannelRepository.hasOnlyVideoFlag(actionMode)
                            ) {
                                // Reached without queuing when pendingFloorRequest is still set
                                // and the mode is video only; the floor is then released.
                                STWLoggerHelper.LOGGER.w(
                                    Pair.create(
                                        "DMChannelRepository",
                                        "handlePttActionUp"
                                    ),
                                    "VOIP_PTT",
                                    "Release the floor on UP action when PTT floor state is Listening and the floor was previously request on DOWN action and Denied event was no received! "
                                )
                                repository.releaseFloor()
                            }
                        }
                        // Cleared after every release that reaches this point, whatever the state
                        // type.
                        repository.pendingFloorRequest = false
                    }
                } else {
                    /* get the current action mode from stored in preference */
                    val actionMode = PreferenceHelper.getPreferences(context)
                        .getInt(
                            "setting_walkie_talkie_action_mode",
                            AppConfig.retryCount
                        )
                    // The press time is kept so the next release can measure how long the button
                    // was held.
                    repository.lastFloorTimestamp = System.currentTimeMillis()
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("DMChannelRepository", "handlePttActionDown"),
                        "VOIP_PTT",
                        "hand PTT action DOWN when push button state =  ${pushButtonState.value.type} - actionMode = $actionMode"
                    )

                    val stateType = pushButtonState.value.type
                    // In the listening state a press only queues, and only when queuing is on in a
                    // video mode; the branch then returns without requesting the floor.
                    if (stateType == 3) {
                        val listeningState = pushButtonState.value as ListeningState
                        if (listeningState.queuingEnabled &&
                            (DMChannelRepository.hasOnlyVideoFlag(actionMode) ||
                                    DMChannelRepository.hasVideoAndAudioFlags(actionMode))
                        ) {
                            repository.queueFloorForCall()
                        }
                        return unit
                    }
                    // Any state type other than 1 to 4 ends the press with no action.
                    if (stateType != 1 && stateType != 2 && stateType != 4) {
                        return unit
                    }
                    /*long press is handled in onButtonDown --*/
                    if (DMChannelRepository.hasVideoAndAudioFlags(actionMode)) {
                        // With both flags a press toggles the floor at once, passing FlagSetter
                        // with 0 to the request.
                        val value3 = repository.dmChannel
                        if (null != value3) {
                            if (!value3.iAmTalking() && !value3.isPendingMode) {
                                repository.requestFloor(FlagSetter(repository, 0))
                            } else {
                                repository.releaseFloor()
                            }
                        }
                    } else if (DMChannelRepository.hasOnlyVideoFlag(actionMode)) {
                        // Video-only mode requests the floor without checking whether this user
                        // already talks, passing FlagSetter with 1; audio-only mode does nothing
                        // on press.
                        repository.requestFloor(FlagSetter(repository, 1))
                    }
                }
                return unit
            }

            // Case 18 handles an attachment lookup result in MyBusinessUploadService: a non-null
            // input cancels the upload for the request UUID in second and calls the listener's
            // onTransferStarted with -1; a null input is only logged.
            18 -> {
                val uploadService = first as MyBusinessUploadService
                if (input != null) {
                    val operationParams = second as OperationParams
                    uploadService.cancelUploadRequest(operationParams.requestUUID)
                    val requestUUID = operationParams.requestUUID
                    Logger.d(
                        Pair.create(
                            "MyBusinessUploadService",
                            "handleUploadAttachmentError"
                        ), "MY_BUSINESS|PROCCESS_UPLOAD",
                        "uploadUUID : $requestUUID"
                    )
                    operationParams.listener?.onTransferStarted(-1L, requestUUID)
                } else {
                    Logger.w(
                        Pair.create("MyBusinessUploadService", "handleUploadAttachmentError"),
                        "MY_BUSINESS|PROCCESS_UPLOAD",
                        "Could not retrieve process attachment"
                    )
                }
                return unit
            }

            // Case 19 opens the fragment's USB device dialog with the device list in second and
            // the chosen device, which may be null, and returns null.
            19 -> {
                val item = input as USBDevice?
                val fragment = first as SettingAccessoriesFragment
                val usbDevices = second as List<USBDevice>
                fragment.showUsbDeviceDialog(usbDevices, item)
                return null
            }

            // Case 20 handles a geolocation error after a prompt: false input only logs that the
            // user declined, true input requests permissions according to the error code in
            // second.
            20 -> {
                val shouldBeNeverAskExecuted = input as Boolean
                val locationCallback = first as DeviceLocationTrackingCallback
                if (!shouldBeNeverAskExecuted) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("SettingOptionsFragment", "onError"),
                        "SETTINGS|SETTINGS_USER",
                        " user declined the background location from promptActivity "
                    )
                } else {
                    val error = second as GeolocationError
                    val fragment = locationCallback.fragment
                    // Code 4 requests fine and coarse location, plus background location, with
                    // request code 128.
                    if (error.getCode() == 4) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("SettingOptionsFragment", "onError"),
                            "ATTACHMENT",
                            "Access fine or access coarse location permissions for marshmallow device are not granted => accessCorseLocationPermissionGranted = false"
                        )

                        val listPermissions = ArrayList<String>().apply {
                            add(Manifest.permission.ACCESS_FINE_LOCATION)
                            add(Manifest.permission.ACCESS_COARSE_LOCATION)
                            // Background location is added here only on API 29 exactly; newer
                            // releases ask for fine and coarse alone.
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
                                add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        }

                        PermissionUtil.requestPermissions(
                            fragment.requireActivity(),
                            listPermissions.toTypedArray(),
                            128
                        )
                    } else if (error.getCode() == 20) {
                        // Code 20 asks for background location alone with request code 1136, and
                        // only on Android 10 or later; any other code does nothing.
                        val contextActivity = fragment.requireActivity()
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            PermissionUtil.requestPermissions(
                                contextActivity,
                                arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                                1136
                            )
                        }
                    }
                }
                return unit
            }

            21 -> {
                // Case 21 passes the current value of the DateTimeItem in first to the observer in
                // second, re-cast to take a String.
                val observer = second as Observer<*>
                val dateTime = input as Long?
                // observeDate's observer: the item's current value in its UI pattern, "" for 0.
                (observer as Observer<String>).onChanged((first as DateTimeItem).currentValue())
                return unit
            }

            // Case 22 forwards a conversation check change to
            // SelectedConversationAdapter.handleCheckResult and returns its result.
            22 -> {
                val isChecked = input as Boolean
                return SelectedConversationAdapter.handleCheckResult(
                    first as SelectedConversationAdapter,
                    second as ThreadViewHolder,
                    isChecked
                )
            }

            // Case 23 updates a pinned conversation row's checked background, and only when the
            // adapter has a selector; with none nothing changes.
            23 -> {
                val isChecked = input as Boolean
                (first as SelectedPinConversationAdapter).mSelector?.let { selector ->
                    (second as ThreadViewHolder).setCheckedBackground(selector.selectionEnabled.get(), isChecked, selector.canDeselect)
                }
                return unit
            }

            24 -> {
                val isSuccess = input as Boolean
                // The group rename result, as BaseMessageActionBarView.showEditGroupNameDialog
                // handles it: the progress dialog is dismissed, and a failure is told to the user.
                (first as ProgressDialog).dismiss()
                if (!isSuccess) {
                    // The toast's context is taken from the action bar view in second, and its
                    // text is given as a resource id.
                    Toast.makeText((second as BaseMessageActionBarView).context, 2132018731, Toast.LENGTH_LONG).show()
                }
                return unit
            }

            // Case 25 chooses the selected USB device: a stored choice still in the list is kept,
            // otherwise the first device is stored, and a null or empty list clears the stored
            // value.
            25 -> {
                val regs = input as List<USBDevice?>?
                var storedUSBDeviceData: USBDevice? = null
                val context = second as Context
                val updateUi = first as Function1<USBDevice?, Any?>
                if (!regs.isNullOrEmpty()) {
                    val storedData = PreferenceHelper.getPreferences(context)
                        .getString("setting_selected_usb_device_data", null)
                    // The stored JSON is parsed back into a USBDevice; a missing preference
                    // reaches fromJson as null.
                    storedUSBDeviceData = JsonSerializer()
                        .fromJson(USBDevice::class.java, storedData) as USBDevice?

                    if (storedUSBDeviceData != null && regs.contains(storedUSBDeviceData)) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("HardwareUtilKt", "getSelectedUSBDevice"),
                            "HARDWARE",
                            "storedUSBDeviceData is still available : $storedUSBDeviceData"
                        )
                    } else {
                        // With devices A and B and a stored C, A is chosen and saved; the
                        // membership check relies on USBDevice equality.
                        storedUSBDeviceData = regs[0]

                        STWLoggerHelper.LOGGER.d(
                            Pair.create("HardwareUtilKt", "getSelectedUSBDevice"),
                            "HARDWARE",
                            "first available usb device will be stored in pref : storedUSBDeviceData = $storedUSBDeviceData"
                        )
                        val serialized = JsonSerializer().toJson(storedUSBDeviceData)
                        // Writes go through MainApplication.context, while the read above used the
                        // context in second.
                        PreferenceHelper.getPreferences(MainApplication.context).putString(
                            "setting_selected_usb_device_data",
                            serialized
                        )
                    }
                } else {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("HardwareUtilKt", "getSelectedUSBDevice"),
                        "HARDWARE",
                        "no usb devices available"
                    )
                    PreferenceHelper.getPreferences(MainApplication.context)
                        .putString("setting_selected_usb_device_data", null)
                }
                // updateUi receives the chosen device, or null when no device is listed.
                updateUi.invoke(storedUSBDeviceData)
                return unit
            }

            // Case 26 closes the audio output dialog before passing the clicked item to the
            // handler in first, so the handler runs with the dialog already closed.
            26 -> {
                val item = input
                val configurator = second as AudioOutputDialogController
                val onClick = first as Function1<Any?, Any?>
                STWLoggerHelper.LOGGER.d(
                    Pair.create("RecycleViewConfigurator", "onItemClicked"),
                    "VOIP",
                    "item: $item"
                )
                configurator.dialog.dismiss()
                onClick(item)
                return unit
            }

            // Case 27 returns a call forwarding number to the settings screen: choosing one's own
            // number shows an error and finishes with RESULT_CANCELED, any other number finishes
            // with RESULT_OK.
            27 -> {
                val isOwnNumber = input as Boolean
                val activity = first as DialerActivityKt
                val phoneNumber = second as String
                if (isOwnNumber) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("DialerActivityKt", "handleBackToCallForwardingSettings"),
                        "CALL_OUT", "User select himself"
                    )
                    Toast.makeText(activity, R.string.callforwarding_err, Toast.LENGTH_SHORT).show()
                    activity.setResult(Activity.RESULT_CANCELED, Intent())
                    activity.finish()
                } else {
                    // Every plus sign is removed, e.g. +100200 becomes 100200, before the number
                    // is put under voipCallForwardSettingPhoneExtra.
                    val result = phoneNumber.replace("+", "")
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("DialerActivityKt", "handleBackToCallForwardingSettings"),
                        "CALL_OUT",
                        "Selected phone = $result"
                    )
                    val i = Intent()
                    i.putExtra("voipCallForwardSettingPhoneExtra", result)
                    activity.setResult(Activity.RESULT_OK, i)
                    activity.finish()
                }
                return unit
            }

            // Case 28 relays an Int to the optional callback in the holder in first, then offers
            // it to the producer channel in second.
            28 -> {
                val value = input as Int
                // The holder is read on every call, so a callback assigned after construction is
                // still used.
                val onSuccess = (first as Ref.ObjectRef<Function1<Int, Any?>?>).element
                onSuccess?.invoke(value)
                val channel = second as ProducerScope<Int>
                // trySend does not suspend; when the channel is closed or full it returns a failed
                // result instead of throwing.
                channel.trySend(value)
                return unit
            }

            else -> {
                // Any other case number builds subscriber details from a phone lookup: input is
                // the phone with its contact, first the context and second the international
                // number used when nothing was found.
                val phoneWithContact = input as LitePhoneWithContact?
                val context = first as Context
                val internationalNumber = second as String
                val details: STWSubscriberDetails
                if (phoneWithContact != null) {
                    val phone = phoneWithContact.phone
                    val contact = phoneWithContact.contact
                    if (contact != null) {
                        // runBlocking holds the calling thread until the operational status
                        // arrives, and the holder carries the result out of the coroutine.
                        val statusRef = Ref.ObjectRef<STWOperationalStatus?>()
                        runBlocking { statusRef.element = STWContactApi.getOperationalStatusByServerId(contact.contactOperationalStatusId) }
                        val subscriber = STWSubscriber(context, contact, phone)
                        subscriber.operationalStatus = statusRef.element
                        val groupIds = contact.groupIds
                        if (groupIds != null) {
                            var groups: ArrayList<STWGroup>? = null
                            // Group ids are one space-separated string, e.g. "4 9" gives "4" and
                            // "9"; split returns at least one element, so the emptiness check
                            // below passes.
                            val groupIdList = ArrayList(groupIds.split(" ").map { it })
                            if (groupIdList.isNotEmpty()) {
                                val contactDao = DatabaseProvider.getInstance(context).contactDao()
                                // Selects the group rows whose contact_group_id is in the id list,
                                // with columns in the fixed order the cursor reads by index below.
                                val builder = StringBuilder("SELECT `system_contact_id`, `sort_key`, `contact_group_name`, `group_phone_numbers`, `contact_group_id`, `contact_ids`, `radio_channel_name`, `radio_channel_identifier`, `channel_level`, `available_only_recipient`, `last_local_update`, `group_ids`, `prearranged_call_group_id`, `prearranged_emergency_call_group_id`, `group_auto_connection`, `group_deny_transmission`, `external_link_channel`, `prearranged_audio_conference_group_id`, `is_member`, `contact_type`, `is_favorite`, `deny_group_communication`, `multicast_ip_address`, `_id` FROM (SELECT * FROM contacts WHERE contact_group_id IN (")
                                val size = groupIdList.size
                                // One placeholder per id, e.g. two ids give IN (?,?), and acquire
                                // is given the same count.
                                StringUtil.appendPlaceholders(builder, size)
                                val sql = builder.append("))").toString()
                                val query = RoomSQLiteQuery.acquire(sql, size)
                                var index = 1
                                // Binding starts at 1 because SQLite parameter indexes are
                                // 1-based.
                                for (groupId in groupIdList) {
                                    if (groupId == null) {
                                        query.bindNull(index)
                                    } else {
                                        query.bindString(index, groupId)
                                    }
                                    index++
                                }
                                val database = contactDao.database
                                // Room's check that this blocking query is not run inside a
                                // suspending transaction.
                                database.assertNotSuspendingTransaction()
                                val cursor: Cursor = DBUtil.query(database, query, false)
                                val liteGroups: ArrayList<LiteGroup>
                                try {
                                    liteGroups = ArrayList(cursor.count)
                                    while (cursor.moveToNext()) {
                                        // Nullable columns are checked with isNull first; columns
                                        // 8, 9, 14 to 16 and 18 to 21 are read without a null
                                        // check.
                                        val systemContactId = if (cursor.isNull(0)) null else cursor.getLong(0)
                                        val sortKey = if (cursor.isNull(1)) null else cursor.getString(1)
                                        val contactGroupName = if (cursor.isNull(2)) null else cursor.getString(2)
                                        val groupPhoneNumbers = if (cursor.isNull(3)) null else cursor.getString(3)
                                        val contactGroupId = if (cursor.isNull(4)) null else cursor.getLong(4)
                                        val contactIds = if (cursor.isNull(5)) null else cursor.getString(5)
                                        val radioChannelName = if (cursor.isNull(6)) null else cursor.getString(6)
                                        val radioChannelIdentifier = if (cursor.isNull(7)) null else cursor.getString(7)
                                        val channelLevel = cursor.getLong(8)
                                        val availableOnlyRecipient = cursor.getLong(9)
                                        val lastLocalUpdate = if (cursor.isNull(10)) null else cursor.getString(10)
                                        val rowGroupIds = if (cursor.isNull(11)) null else cursor.getString(11)
                                        val prearrangedCallGroupId = if (cursor.isNull(12)) null else cursor.getString(12)
                                        val prearrangedEmergencyCallGroupId = if (cursor.isNull(13)) null else cursor.getString(13)
                                        val groupAutoConnection = cursor.getLong(14)
                                        val groupDenyTransmission = cursor.getLong(15)
                                        val externalLinkChannel = cursor.getLong(16)
                                        val prearrangedAudioConferenceGroupId = if (cursor.isNull(17)) null else cursor.getString(17)
                                        val isMember = cursor.getLong(18)
                                        val contactType = cursor.getInt(19)
                                        // is_favorite is stored as an integer, and any non-zero
                                        // value means true.
                                        val isFavorite = cursor.getInt(20) != 0
                                        val denyGroupCommunication = cursor.getInt(21)
                                        val multicastIpAddress = if (cursor.isNull(22)) null else cursor.getString(22)
                                        val id = if (cursor.isNull(23)) null else cursor.getInt(23)
                                        liteGroups.add(
                                            LiteGroup(
                                                id, systemContactId, contactGroupId, contactGroupName, sortKey,
                                                channelLevel, prearrangedCallGroupId, prearrangedEmergencyCallGroupId,
                                                prearrangedAudioConferenceGroupId, groupAutoConnection,
                                                groupDenyTransmission, externalLinkChannel, availableOnlyRecipient,
                                                isMember, contactType, isFavorite, radioChannelName,
                                                radioChannelIdentifier, rowGroupIds, contactIds, groupPhoneNumbers,
                                                lastLocalUpdate, denyGroupCommunication, multicastIpAddress
                                            )
                                        )
                                    }
                                } finally {
                                    // The cursor is closed and the query released back to Room
                                    // even when reading a row throws.
                                    cursor.close()
                                    query.release()
                                }
                                // Each row is wrapped in an STWGroup in the order the query
                                // returned it.
                                groups = ArrayList(liteGroups.size)
                                for (liteGroup in liteGroups) {
                                    groups.add(STWGroup(liteGroup))
                                }
                            }
                            details = STWSubscriberDetails(subscriber, groups)
                        } else {
                            // A contact without group ids gets details with no group list.
                            details = STWSubscriberDetails(subscriber, null)
                        }
                    } else {
                        // A phone with no contact gets an empty LiteSingleContact and no groups.
                        val emptyContact = LiteSingleContact()
                        details = STWSubscriberDetails(STWSubscriber(context, emptyContact, phone), null)
                    }
                } else {
                    // With no lookup result, the phone is built from the international number
                    // alone, with null and zero for its other fields.
                    val phone = LitePhone(null, null, internationalNumber, 0L, 0L, null, 0L)
                    val emptyContact = LiteSingleContact()
                    details = STWSubscriberDetails(STWSubscriber(context, emptyContact, phone), null)
                }
                return details
            }
        }
    }
}

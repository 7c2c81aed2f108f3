/*
 * Packs many unrelated one-argument callbacks into one class: the creator picks a kind and
 * supplies up to three captured values, and invoke casts them to what that kind needs and runs its
 * body with p1 as the value the caller delivers. The kinds handle popup drafts, process form
 * completion, the upload queue, conversation changes, auto-save restart, forwarding a file to
 * chosen contacts, refusing a failed incoming SIP message, a permission dialog and PTT actions.
 * The class keeps no state beyond the captured values.
 */
package app.callbacks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.util.Log
import android.util.Pair
import app.attachment.upload.MyBusinessUploadService
import app.call4.ContactSearchCallback
import app.media.StringUtil
import com.dormeren.smartms.mybusiness.viewmodel.completeProcessCoroutine
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.RecipientModel
import app.process3.ConversationCreateCoroutine
import app.process3.ProcessFormModelView
import app.process3.ProcessListViewModel2
import app.processform.ProcessFormCallback
import app.sip.RequestEventHolder
import app.sip.SipManager
import app.upload.OperationParams
import app.util.FileUtil
import app.util.PermissionUtil2
import app.voip5.BaseVoipActivity
import app.voip5.PermissionDialogCallback
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.messaging.activity.BaseMessageActivity
import com.dormeren.smartms.messaging.usecase.ConversationUseCase
import com.dormeren.smartms.messaging.util.AttachmentUtilKt
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity
import com.dormeren.smartms.ui.activity.NotificationMessagePopupActivity
import ptt.PttRepository
import net.gotev.uploadservice.OperationInfo
import javax.sip.RequestEvent
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

// One-argument callback whose body is chosen by kind; target, first and second are the captured values.
@Suppress("UNCHECKED_CAST")
class MultiTargetAction(val target : Any?, val first : Any?, val kind : Int, val second: Any?) : (Any?) -> Any? {
    /**
     * Unmatched values, including 1, 2, 4 and 7, fall into the PTT branch, which needs an Int p1.
     * Most kinds return Unit, kind 11 returns null and kind 6 returns onConversationChanged's
     * result. A captured value of the wrong type throws ClassCastException only when its kind
     * runs.
     */
    override fun invoke(p1: Any?): Any? = when(kind) { 
        0 -> {
            // A null message skips everything; a non-null one must be an STWMGMMessage or the cast
            // below throws.
            val message = p1 as STWBaseMessage?
            val activity = target as NotificationMessagePopupActivity
			if (message != null) {
				var msgInputAttachment = activity.composerView.attachment
				val mgmMessage = message as STWMGMMessage
				val baseAttachment = mgmMessage.attachment
				// The message attachment is copied into the draft only when the composer has none
				// and the message has either no attachment or one whose type is set and is not 15;
				// type 15 or an unset type keeps the composer value, even when it is null.
				if (baseAttachment == null || baseAttachment.type != null && baseAttachment.type!!.toInt() != 15) {
					val stringBuilder = StringBuilder()
					stringBuilder.append("attachment = ")
					stringBuilder.append(msgInputAttachment)
					STWLoggerHelper.LOGGER.i(Pair.create("NotificationMessagePopupActivity", "handleDraftMessage"), "MESSAGE", stringBuilder.toString())
					if (msgInputAttachment == null) {
						msgInputAttachment = AttachmentUtilKt.stwBaseAttachmentToAttachment(mgmMessage.attachment)
					}
				}
				STWMessagesApi.handleDraftMessage(activity, activity.currentThreadId, first as String?, msgInputAttachment, false, second as CompletionCallback?)
			}
			Unit
        }
        3 -> {
            val value = p1 as Boolean
            val activity = target as ProcessFormActivity
            val selectedRecipients = second as ArrayList<RecipientModel>
			// Only true starts completion: the loading dialog is shown and the auto-save timer
			// stopped on the calling thread before the coroutine is launched, with
			// ProcessFormCallback kinds 28 and 27 as its last two arguments.
			if (value) {
				activity.showLoadingDialog()
				val viewModel = activity.viewModel
				val save = ProcessFormCallback(activity, 27)
				viewModel.stopProcessAutoSaveTimer()
				viewModel.viewModelScope.launch { viewModel.completeProcessCoroutine(activity, first as String?, selectedRecipients, ProcessFormCallback(activity, 28), save) }
			}
			Unit
        }
        5 -> {
            val uploadService = target as MyBusinessUploadService
			val operationParams = first as OperationParams
			// A non-null result clears the stored request and passes the total bytes from second
			// to the listener, if any; a null result only logs a warning. Both paths end in
			// tryNextUpload, so the next upload is attempted either way.
			if (p1 != null) {
				uploadService.clearUploadRequest(operationParams.requestUUID)
				val stringBuilder = StringBuilder()
				stringBuilder.append("uploadUUID : ")
				val uploadUUID = operationParams.requestUUID
				stringBuilder.append(uploadUUID)
				Logger.i(Pair.create("MyBusinessUploadService", "onCompletedTask"), "MY_BUSINESS|PROCCESS_UPLOAD", stringBuilder.toString())
				val listener = operationParams.listener
				if (listener != null) listener.onTransferStarted((second as OperationInfo).totalBytes, uploadUUID)
			}
			else {
				val stringBuilder = StringBuilder()
				stringBuilder.append("Could not retrieve process attachment for uploadUUID : ")
				stringBuilder.append(operationParams.requestUUID)
				Logger.w(Pair.create("MyBusinessUploadService", "onCompletedTask"), "MY_BUSINESS|PROCCESS_UPLOAD", stringBuilder.toString())
			}
			uploadService.tryNextUpload()
			Unit
        }
        6 -> {
            val event = p1 as STWConversation?
			BaseMessageActivity.onConversationChanged(target as BaseMessageActivity, first as Int?, second as Int?, event)
        }
        8 -> {
            // The optional listener hears the error first, then auto-save restarts with the
            // captured view model and context whether or not there was an error.
            val error = p1 as MyBusinessError?
            val listener = target as ((Any?) -> Any?)?
			if (listener != null) listener.invoke(error)
			ProcessFormModelView.startAutoSaveTimer(first as ProcessFormModelView?, second as Context?)
			Unit
        }
        9 -> {
            val data = p1 as Intent?
            val activity = first as Activity
            val fileUri = second as Uri
			if (data != null) {
				// API 33 and later use the typed getParcelableArrayListExtra, older releases the
				// untyped one. A null intent, a missing extra or an empty list opens no
				// conversation.
				val arrayListExtra: ArrayList<STWContact>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) data.getParcelableArrayListExtra("selected_contacts", STWContact::class.java) else data.getParcelableArrayListExtra("selected_contacts")
				val stringBuilder = StringBuilder()
				stringBuilder.append("new contacts selected -  contacts is ")
				stringBuilder.append(arrayListExtra)
				STWLoggerHelper.LOGGER.d(Pair.create("ProcessListViewModel", "forwardProcessByTOTR"), "MY_BUSINESS", stringBuilder.toString())
				if (arrayListExtra != null && !arrayListExtra.isEmpty()) {
					ConversationUseCase.createOrOpenConversationNotSuspend(activity, arrayListExtra, null, null, fileUri, FileUtil.getMimeType(activity, fileUri), null)
				}
			}
			Unit
        }
        10 -> {
            val data = p1 as Intent?
            val viewModel = target as ProcessListViewModel2
			val activity = first as Activity
			val fileUri = second as Uri
			if (data != null) {
				// Unlike kind 9, contacts are read through the extras bundle as plain Parcelables,
				// and the conversation is created on an IO coroutine in the view model's scope.
				val extras = data.getExtras()
				if (extras != null) {
					val contacts = extras.getParcelableArrayList<Parcelable>("selected_contacts")
					if (contacts != null) {
						val stringBuilder = StringBuilder()
						stringBuilder.append("new contacts selected -  contacts is ")
						stringBuilder.append(contacts)
						STWLoggerHelper.LOGGER.d(Pair.create("ProcessTabListViewModel", "forwardProcessByTOTR"), "MY_BUSINESS", stringBuilder.toString())
						if (!contacts.isEmpty()) {
							// The mime type is resolved before the coroutine starts; the activity
							// must be a FragmentActivity or the cast inside the coroutine throws.
							val mimeType = FileUtil.getMimeType(activity, fileUri)
							viewModel.viewModelScope.launch(Dispatchers.IO) {
								ConversationCreateCoroutine(activity as FragmentActivity, contacts, null, null, fileUri, mimeType, null)
							}
						}
					}
				}
			}
			Unit
        }
        11 -> {
            val ex = p1 as Exception?
            val sipManager = target as SipManager
			val stringBuilder = StringBuilder()
			stringBuilder.append(first as String?)
			stringBuilder.append(" Incoming message response : failed")
			Logger.w(Pair.create("SipManager", "handleIncomingRequest"), "SIP", stringBuilder.toString())
			// incomingBusy is set and the stack trace logged before the refusal is built.
			sipManager.incomingBusy = true
			val stackTrace = Log.getStackTraceString(ex)
			val stringBuilder2 = StringBuilder()
			stringBuilder2.append("Failed to execute received task with exception : ")
			stringBuilder2.append(stackTrace)
			Logger.e(Pair.create("SipManager", "handleIncomingRequest"), "SIP", stringBuilder2.toString())
			// The refusal body is a JSON object with error REFUSED_MESSAGE plus a trace field when
			// the trace is not blank; it is sent with status 488 on the captured request event.
			val builder = com.google.gson.JsonObject()
			builder.addProperty("error", "REFUSED_MESSAGE")
			if (!StringUtil.isBlank(stackTrace)) {
				builder.addProperty("trace", stackTrace)
			}
			val response = builder.toString()
			val holder = RequestEventHolder(second as RequestEvent?, 488, response)
			val list = sipManager.pendingIncoming
			list.add(holder)
			// The response goes out now only when this holder is the sole entry, meaning the list
			// was empty before the add; otherwise it waits in pendingIncoming behind earlier ones.
			if (list.size == 1) {
				sipManager.connection.sendResponse(holder)
			}
			null
        }
        12 -> {
            val activity = target as BaseVoipActivity
            val neededPermissions = first as Collection<String>
			STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "requestNeededPermission"), "VOIP", "onPermissionDenied")
			// The new dialog is stored on the activity, and second is wrapped in
			// PermissionDialogCallback before being handed to it.
			activity.dialog = PermissionUtil2.showRequestPermissionDialog(activity, neededPermissions.toTypedArray(), 0, PermissionDialogCallback(second as (Any?) -> Any?))
			Unit
        }
        else -> {
            val action = p1 as Int
            val pttRepository = target as PttRepository
			val context = first as Context
			val onSearchComplete = second as ContactSearchCallback?
			if (action != 0) {
				if (action != 1) {
					if (action == 3) {
						pttRepository.handlePttActionUp(context, onSearchComplete)
					}
				}
				else {
					pttRepository.handlePttActionUp(context, onSearchComplete)
				}
			}
			else {
				pttRepository.handlePttActionDown(context, onSearchComplete)
			}
			Unit
        }
    }
}

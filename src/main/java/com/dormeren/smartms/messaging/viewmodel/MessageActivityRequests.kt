package com.dormeren.smartms.messaging.viewmodel

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Pair
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.AttachmentCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.messaging.util.AttachmentUtilKt
import geolocation.util.GeolocationIntentUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.TimerTask

/**
 * Sends the text and/or attachment to the conversation, unless the busy-state handling of a
 * conversation that reaches available recipients only takes over (it shows the ask-again dialog).
 */
internal suspend fun MessageActivityViewModel.sendMessageRequest(
    context: Context,
    textToSend: String?,
    showDialogWithAskAgain: () -> Unit,
    conversationId: Int?,
    attachmentToSend: Attachment?,
    withAck: Boolean,
    completionCallback: CompletionCallback,
    attachmentCallback: AttachmentCallback?
) {
    val busyHandled = withContext(Dispatchers.Main) {
        handleOnlyAvailableRecipientsOptionWithStateBusy(
            context, getConversation()?.isAvailableOnlyRecipientActive == true,
            getMembersOfConversation(), showDialogWithAskAgain
        )
    }
    if (busyHandled) return
    // A null conversationId sends nothing, as in CreateConversationViewModel.sendMessage.
    conversationId?.let {
        STWMessagesApi.sendMessage(context, textToSend, attachmentToSend, it.toString()) {
            isRequireAcknowledgement(withAck)
            callback(completionCallback)
            attachmentCallback(attachmentCallback)
        }
    }
}

/**
 * First load of the conversation's messages from the server; the loading flag is cleared when it
 * ends, and a failure is handed to handleDownload with the download error text.
 */
internal suspend fun loadMessagesFromServer(
    context: Context,
    conversation: STWConversation,
    model: MessageActivityViewModel,
    handleDownload: (String?, Boolean) -> Unit
) {
    val result = STWMessagesApi.loadMessages(context, conversation.threadId)
    model.loadingObservable.set(false)
    if (result is ApiResult.Error<*>) {
        LOGGER.d(
            Pair.create("MessageActivityViewModel", "tryFirstLoadMessagesFromServer"),
            "MESSAGE",
            "error code =${result.error?.code} - error message = ${result.error?.message}"
        )
        withContext(Dispatchers.Main) {
            handleDownload(context.getString(R.string.label_error_for_download_messages), false)
        }
    }
}

/** Opens the where-are-you map of the conversation's members. */
internal suspend fun MessageActivityViewModel.startGeolocation(context: Context, threadId: Int) {
    val members = getMembersOfConversation() ?: emptyList()
    withContext(Dispatchers.Main) {
        GeolocationIntentUtil.showWhereAreYouMap(context, members, threadId)
    }
}

/**
 * Fired 2000 ms after a load found another one in progress: asks for the next page of the
 * conversation again; a failure then only clears the loading flag.
 */
internal class ReloadConversationTask(private val model: MessageActivityViewModel) : TimerTask() {

    override fun run() {
        val conversation = model.getConversation() ?: return
        model.viewModelScope.launch {
            tryToLoadMoreFromServerMessage(MainApplication.context, conversation, model) {
                model.loadingObservable.set(false)
            }
        }
    }
}

/** The picked or recorded video of the result intent, as a video attachment (null without one). */
internal suspend fun retrieveVideoFromDataRequest(data: Intent?, updateUi: (Attachment?) -> Unit) {
    val videoUri = AttachmentUtilKt.retrieveVideoFromData(data)
    withContext(Dispatchers.Main) {
        updateUi(videoUri?.let { Attachment.Video(it) })
    }
}

/**
 * An attachment that is neither image nor video (file, audio, contact, vCard, calendar,
 * settings), built from the uri by its type and handed to updateUi; one built from the uri
 * (not a contact lookup) then goes to sendMessage too (a shared file is sent at once). A contact
 * uri that needs the contacts permission calls contactPermissionRequired with that permission
 * instead. model is the caller's and not needed here.
 */
internal suspend fun retrieveOtherAttachmentFromUriRequest(
    type: String?,
    sendMessage: (Attachment?) -> Unit,
    uri: Uri?,
    updateUi: (Attachment?) -> Unit,
    model: BaseMessagingViewModel,
    context: Context,
    contactPermissionRequired: (String) -> Unit
) {
    withContext(Dispatchers.Main) {
        if (type != null && type.startsWith(AttachmentUtilKt.CONTACT_TYPE_PREFIX)) {
            AttachmentUtilKt.retrieveContactLookup(context, uri) {
                contactPermissionRequired(Manifest.permission.READ_CONTACTS)
            }?.let(updateUi)
        } else {
            AttachmentUtilKt.retrieveAttachmentFromUri(context, uri, null, type) { updateUi(it); sendMessage(it) }
        }
    }
}

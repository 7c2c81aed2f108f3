/*
 * Decides whether and how to join a shared channel. If the link targets this same conversation and
 * that conversation is closed, it shows a toast and stops. Otherwise it takes a group id from a
 * linkType 2 link attachment, or else from the shared link text. It then starts a fresh connection
 * through callStateCoroutine on the main dispatcher, or opens the activity of an existing call.
 */
package app.util

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.messages.STWAttachmentApi
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLinkAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * coroutine to connectToSharedChannel
 *
 * @param conversationId: a string for the id of the current conversation
 * @param attachmentId: an integer for the id of the link attachment, or -1
 * @param sharedLink: a string for the shared channel link
 */
suspend fun connectSharedChannel(
    context: Context, conversationId: String,
    attachmentId: Int?, sharedLink: String?
) {
    // conversationId.toInt() throws NumberFormatException on non-numeric ids.
    val conversation: STWConversation? =
        STWMessagesApi.getConversationById(context, conversationId.toInt())

    // With no conversation found, the closed-conversation check is skipped and joining proceeds.
    if (conversation != null) {
        // Takes the text after "/sharechannel/" (or the whole link when that is absent) up to the
        // next slash, so "x/sharechannel/abc/7" gives "abc". It is null when sharedLink is null,
        // which makes the check below false.
        val conversationUUIDOFSharedChannel: String? = sharedLink?.let {
            val prefix = "/sharechannel/"
            val trimmedSharedChannel = it.substringAfter(prefix, it)
            trimmedSharedChannel.substringBefore("/")
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "VoipCallUtilKt",
                "connectToSharedChannel"
            ), "VOIP",
            "conversationUUIDOFSharedChannel  = $conversationUUIDOFSharedChannel conversationId  = ${conversation.conversationId}"
        )
        //if the shared link points to this conversation and it is closed then don't connect to the shared channel
        if (conversation.conversationId.equals(conversationUUIDOFSharedChannel, false) && conversation.isClosed) {

            // The toast is shown on the main thread, and the return then stops any connection
            // attempt.
            withContext(Dispatchers.Main, ShowToastContinuation(context, null) as suspend CoroutineScope.() -> Unit)
            return
        }
    }
    var attachment: STWBaseAttachment? = null
    // Both null and -1 mean there is no attachment to load.
    if (attachmentId != null && attachmentId != -1) {
        attachment = STWAttachmentApi.getAttachmentById(context, attachmentId)
    }
    var groupId: String? = null
    // Stays -1 unless the link-attachment branch below is taken.
    var realAttachmentId = -1
    if ((attachment is STWLinkAttachment) &&
        (attachment as? STWLinkAttachment)?.linkType == 2 &&
        !(attachment as? STWLinkAttachment)?.reference.isNullOrEmpty()
    ) {
        realAttachmentId = (attachment as STWLinkAttachment?)?.attachmentId ?: -1
        // A reference of "group:42" yields the groupId "42".
        groupId = (attachment as? STWLinkAttachment)?.reference?.replace("group:", "")
    } else if (!sharedLink.isNullOrEmpty() && STWCallApi.isSharedChannelLink(sharedLink)) {
        // "x/sharechannel/abc/7" becomes "abc/7" and is split at slashes; element 1, "7", becomes
        // the group id.
        groupId = sharedLink.substringAfter("/sharechannel/", sharedLink).split("/")[1]
    }
    if (groupId != null) {
        // Existing calls are keyed as "group:<id>"; a miss starts a new connection, and a hit
        // reopens that call's activity.
        val currentCall = STWCallApi.getCallWithId("group:$groupId")
        if (currentCall == null) {
            withContext(Dispatchers.Main) {
                callStateCoroutine(
                    context,
                    groupId,
                    realAttachmentId,
                    sharedLink
                )
            }
        } else groupId.let { VoipCallUtil.startChannelCallActivity(context, it) }
    }
}

/*
 * Performs one of several unrelated jobs chosen by kind on an untyped argument: converting
 * database holders and lists into STW models, removing ids from message, thread and attachment
 * caches, or reacting to an audio-route result. The argument is cast unchecked, so a caller must
 * pass the type its kind expects or the cast fails. Conversion kinds use nullable casts and return
 * null for null input, while cleanup and audio kinds return Unit. kind is fixed at construction,
 * so an instance always does the same job.
 */
package app.conversation

import android.util.Pair
import app.data.entity.LiteGroup
import app.data.entity.LiteVoipChannelApiHolder
import app.data.entity.MessageApiHolder
import app.data.entity.TemplateApiHolder
import app.data.entity.TemplateCategoryEntity
import app.data.entity.ThreadApiHolder
import app.flow.TemplateSortComparator
import app.media.AudioHelper
import app.util6.ActivityHelper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRoleIcon
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateCategory
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider
import com.dormeren.smartms.lib.core.data.provider.EntryValuePredicate
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.logger.Logger
import logging.LogHelper

/**
 * Mapping function whose conversion, cache cleanup or audio follow-up is selected by [kind].
 */
class DispatchingMapper(private val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> (p1 as ThreadApiHolder?)?.let { STWConversation(it) }
            // Kinds 1, 10 and 11 map each LiteGroup to an STWGroup into a new ArrayList, keeping
            // the input order.
            1 -> (p1 as List<LiteGroup>?)?.mapTo(ArrayList()) { group -> STWGroup(group) }
            2 -> {
                // List kinds cast to a non-null List, so a null argument fails here instead of
                // doing nothing; an empty list removes nothing.
                for (item in p1 as List<String>) {
                    MessageDataProvider.getInstance().removeFromCaches(item)
                }
                Unit
            }
            3 -> {
                for (item in p1 as List<String>) {
                    ThreadDataProvider.getInstance().removeThreadById(item)
                }
                Unit
            }
            // toModel is resolved with ActivityHelper as the receiver scope.
            4 -> (p1 as MessageApiHolder?)?.let { with(ActivityHelper) { it.toModel() } }
            5 -> {
                val messageIds = p1 as List<String>
                val messageProvider = MessageDataProvider.getInstance()
                // The ids are copied once so the cache loop and both predicates work on the same
                // list.
                val idList = messageIds.toList()
                for (value in idList) {
                    messageProvider.messageCache.remove(value)
                }
                // Besides the cache, entries picked by EntryValuePredicate with the same id list
                // are removed from both the uuidToId and serverMessageIdToId maps.
                messageProvider.uuidToId.entries.removeIf(EntryValuePredicate(2, idList))
                messageProvider.serverMessageIdToId.entries.removeIf(EntryValuePredicate(3, idList))
                Unit
            }
            6 -> {
                val attachmentIds = p1 as List<String>
                AttachmentDataProvider.getInstance()
                // An empty list only logs a warning; otherwise each id is removed from the shared
                // attachment cache and the count is logged, so three ids log "Removed 3
                // attachments from cache."
                if (attachmentIds.isEmpty()) {
                    Logger.w(
                        Pair.create("AttachmentDataProvider", "removeCache"),
                        "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                        "Attachment ID list is empty, nothing to remove from cache."
                    )
                } else {
                    for (attachmentId in attachmentIds) {
                        AttachmentDataProvider.attachmentCache.remove(attachmentId)
                    }
                    Logger.d(
                        Pair.create("AttachmentDataProvider", "removeCache"),
                        "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                        "Removed " + attachmentIds.size + " attachments from cache."
                    )
                }
                Unit
            }
            7 -> {
                val threadIds = p1 as List<String>
                val threadProvider = ThreadDataProvider.getInstance()
                // Same pattern as kind 5 for threads: cache entries go first, then the group-id
                // and uuid index maps are filtered with EntryValuePredicate over the thread ids.
                for (id in threadIds) {
                    threadProvider.threadCache.remove(id)
                }
                threadProvider.threadIdsByGroupId.entries.removeIf(EntryValuePredicate(0, threadIds))
                threadProvider.threadIdsByUuid.entries.removeIf(EntryValuePredicate(1, threadIds))
                Unit
            }
            8 -> (p1 as List<TemplateCategoryEntity>?)?.let {
                // The mapped ArrayList is only an intermediate; sortedWith returns a new sorted
                // list, ordered by TemplateSortComparator(7) here and TemplateSortComparator(6)
                // for templates.
                it.mapTo(ArrayList()) { category -> STWTemplateCategory(category) }
                    .sortedWith(TemplateSortComparator(7))
            }
            9 -> (p1 as List<TemplateApiHolder>?)?.let {
                it.mapTo(ArrayList()) { template -> STWTemplate(template) }
                    .sortedWith(TemplateSortComparator(6))
            }
            10 -> (p1 as List<LiteGroup>?)?.mapTo(ArrayList()) { group -> STWGroup(group) }
            11 -> (p1 as List<LiteGroup>?)?.mapTo(ArrayList()) { group -> STWGroup(group) }
            // Kinds 12 and 13 ignore their argument and only return Unit.
            12 -> Unit
            13 -> Unit
            // Kinds 14 and 15 wrap each channel holder as an STWVoipChannel, keeping input order.
            14 -> (p1 as List<LiteVoipChannelApiHolder>?)?.mapTo(ArrayList()) { channel -> STWVoipChannel(channel) }
            15 -> (p1 as List<LiteVoipChannelApiHolder>?)?.mapTo(ArrayList()) { channel -> STWVoipChannel(channel) }
            16 -> {
                // A null or non-Boolean argument fails this cast before anything is logged.
                val isHeadsetOn = p1 as Boolean
                // Each audio kind logs the route result whether it is true or false, but only a
                // true result refreshes the audio mode and updates every session's speaker state.
                LogHelper.logValue(
                    "notify audio output changes to headset result: ",
                    isHeadsetOn,
                    STWLoggerHelper.LOGGER,
                    Pair.create("AudioHelperKt", "redirectToHeadset"),
                    "VOIP_AUDIO"
                )
                if (isHeadsetOn) {
                    // refreshAudioMode runs before the speaker state update in all four audio
                    // kinds.
                    val audioHelper = AudioHelper.instance
                    audioHelper.refreshAudioMode()
                    // Headset and earpiece both call updateAllSessionSpeakerState(false, false); speaker sets the
                    // first flag, bluetooth the second.
                    audioHelper.updateAllSessionSpeakerState(false, false)
                }
                Unit
            }
            17 -> {
                val isEarpieceEnabled = p1 as Boolean
                LogHelper.logValue(
                    "notify audio output changes to earpiece result: ",
                    isEarpieceEnabled,
                    STWLoggerHelper.LOGGER,
                    Pair.create("AudioHelperKt", "redirectToEarpiece"),
                    "VOIP_AUDIO"
                )
                if (isEarpieceEnabled) {
                    val audioHelper = AudioHelper.instance
                    audioHelper.refreshAudioMode()
                    audioHelper.updateAllSessionSpeakerState(false, false)
                }
                Unit
            }
            18 -> {
                val isSpeakerActive = p1 as Boolean
                LogHelper.logValue(
                    "notify audio output changes speaker result: ",
                    isSpeakerActive,
                    STWLoggerHelper.LOGGER,
                    Pair.create("AudioHelperKt", "redirectToSpeaker"),
                    "VOIP_AUDIO"
                )
                if (isSpeakerActive) {
                    val audioHelper = AudioHelper.instance
                    audioHelper.refreshAudioMode()
                    audioHelper.updateAllSessionSpeakerState(true, false)
                }
                Unit
            }
            19 -> {
                val isBluetoothEnabled = p1 as Boolean
                LogHelper.logValue(
                    "notify audio output changes to bluetooth result: ",
                    isBluetoothEnabled,
                    STWLoggerHelper.LOGGER,
                    Pair.create("AudioHelperKt", "redirectToBluetooth"),
                    "VOIP_AUDIO"
                )
                if (isBluetoothEnabled) {
                    val audioHelper = AudioHelper.instance
                    audioHelper.refreshAudioMode()
                    audioHelper.updateAllSessionSpeakerState(false, true)
                }
                Unit
            }
            // Keys are dropped; values come out in the map's iteration order and must all be
            // STWRoleIcon.
            20 -> (p1 as Map<*, *>).entries.mapTo(ArrayList()) { it.value as STWRoleIcon }
            // Each value must be a Number; toInt truncates, so 2.9 becomes 2.
            21 -> (p1 as Map<*, *>).entries.mapTo(ArrayList()) { (it.value as Number).toInt() }
            22 -> {
                // The recipient must be an STWRecipientGroup; a group id of 42 yields the key
                // "group:42".
                val recipient = p1 as STWRecipient
                "group:" + (recipient as STWRecipientGroup).groupId
            }
            // STWMessagesApi's default `builder: MessageRequest.Builder.() -> Unit = {}` lambdas
            // (sendMessage, sendMessageWithAttachment): they leave the builder as it is.
            24, 25 -> Unit
            else -> throw IllegalArgumentException("DispatchingMapper kind $kind")
        }
    }
}

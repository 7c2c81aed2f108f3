/*
 * Wraps a downstream FlowCollector and converts each incoming value in one fixed way, chosen by
 * the integer tag given at construction, before forwarding it. The tag is never changed, so every
 * emit on one instance takes the same branch. Branches wrap database entities in API model types,
 * drop nulls, turn numeric codes into ConversationStatus, sort templates, wrap values in a success
 * result, or drop LoadingState view states. Casts are unchecked, so an upstream value of the wrong
 * type throws ClassCastException from emit.
 */
package app.messaging2

import android.util.Pair
import app.data.entity.AttachmentEntity
import app.data.entity.LiteContactApiHolder
import app.data.entity.LiteGroup
import app.data.entity.LiteMessageSearchApiHolder
import app.data.entity.LiteThreadApiHolder
import app.data.entity.LiteVoipChannelApiHolder
import app.data.entity.RoleIconWithPhoneNumber
import app.data.entity.TemplateApiHolder
import app.data.entity.TemplateCategoryEntity
import app.data.entity.ThreadApiHolder
import app.dispatch3.LoadingState
import app.dispatch3.ViewState
import mapper.toRoleIcon
import app.flow.TemplateSortComparator
import app.process3.RepeatUIState
import app.ptt.TailTimeModel
import app.scheduling.work.ActionResult
import app.scheduling.work.ResultStatus
import app.status.ConversationStatus
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWOperationalStatus
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLocationAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.ConversationSearchResult
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.MessageSearchResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateCategory
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.flow.FlowCollector

/**
 * Transforms each upstream value according to [tag] and passes the result on to [delegate].
 */
class MappingCollector(
    private val delegate: FlowCollector<Any?>,
    private val tag: Int
) : FlowCollector<Any?> {
    /**
     * Each call forwards at most one value and suspends while delegate.emit suspends, so the
     * downstream collector's pace carries through to the upstream flow.
     */
    override suspend fun emit(value: Any?) {
        when (tag) {
            0 -> {
                // A null attachment is forwarded as null rather than dropped; only non-null
                // entities are wrapped.
                delegate.emit((value as AttachmentEntity?)?.let { STWLocationAttachment(it) })
            }
            1 -> {
                // Nulls are swallowed here, so downstream sees only non-null items, passed through
                // unchanged.
                if (value != null) {
                    delegate.emit(value)
                }
            }
            2 -> {
                // Any Number works, for example 2L becomes 2; a code matching no status, such as
                // 99, yields ENDED instead of failing, while a null value throws at this cast.
                val code = (value as Number).toInt()
                delegate.emit(ConversationStatus.values().firstOrNull { it.value == code } ?: ConversationStatus.ENDED)
            }
            3 -> {
                val tailTime = value as TailTimeModel
                // The duration is logged before it is forwarded, so every value passing through
                // this branch appears in the log.
                STWLoggerHelper.LOGGER.d(Pair("ChannelTailTimeManager", "filter"), "CHANNEL", "duration: " + tailTime.duration)
                delegate.emit(tailTime.duration)
            }
            4 -> {
                val repeat = value as RepeatUIState
                // Emits true only when all three conditions hold; enabled with frequency 3 but a
                // non-empty repeatOn gives false.
                delegate.emit(repeat.isEnabled && repeat.frequency == 3 && repeat.repeatOn.isEmpty())
            }
            5 -> {
                // A null attachment becomes an empty list, so this branch never emits null.
                delegate.emit((value as STWLocationAttachment?)?.locationsList ?: emptyList<Any>())
            }
            6 -> {
                // A null list stays null, and an empty list maps to an empty list.
                delegate.emit((value as List<LiteGroup>?)?.let { list2 -> list2.map { STWGroup(it) } })
            }
            7 -> {
                // Emits null when the list is null or empty, otherwise its first contact.
                delegate.emit((value as List<LiteContactApiHolder>?)?.firstOrNull())
            }
            8 -> {
                // Emits null if either the contact or its operationalStatusEntity is null.
                delegate.emit((value as LiteContactApiHolder?)?.operationalStatusEntity?.let { operationalStatusApiHolder -> STWOperationalStatus(operationalStatusApiHolder) })
            }
            9 -> {
                delegate.emit((value as List<LiteGroup>?)?.let { list -> list.map { STWGroup(it) } })
            }
            10 -> {
                Logger.d(Pair("RoleIconDbHelper", "getRoleIconsByPhones"), "ROLE_ICON", "role icons : " + value)
                // associate keeps the last entry for a repeated phone number, so the later row's
                // icon wins; a null list throws at this cast.
                delegate.emit((value as List<RoleIconWithPhoneNumber>).associate { it.phoneNumber to it.roleIcon.toRoleIcon() })
            }
            12 -> {
                // Tags 12 and 11 read different source types, but both turn a null list into an
                // empty list.
                delegate.emit((value as List<LiteMessageSearchApiHolder>?)?.let { list -> list.map { STWConversation(it) } } ?: emptyList<Any>())
            }
            11 -> {
                delegate.emit((value as List<ThreadApiHolder>?)?.let { list -> list.map { STWConversation(it) } } ?: emptyList<Any>())
            }
            13 -> {
                delegate.emit((value as List<LiteThreadApiHolder>?)?.let { list -> list.map { ConversationSearchResult(it) } })
            }
            14 -> {
                // Messages without an attachment are kept because a null type never equals 6L; a
                // null list stays null.
                delegate.emit((value as List<LiteMessageSearchApiHolder>?)?.filterNot { conversationMessageSearchResult -> conversationMessageSearchResult.message.attachmentEntity?.type == 6L })
            }
            15 -> {
                delegate.emit((value as List<LiteMessageSearchApiHolder>?)?.let { list3 -> list3.map { MessageSearchResult(it) } })
            }
            16 -> {
                delegate.emit((value as ThreadApiHolder?)?.let { STWConversation(it) })
            }
            17 -> {
                delegate.emit((value as ThreadApiHolder?)?.let { STWConversation(it) })
            }
            18 -> {
                delegate.emit((value as List<LiteGroup>?)?.map { STWGroup(it) })
            }
            19 -> {
                // Templates are mapped before sorting, so the comparator sees STWTemplate objects;
                // tags 19, 20 and 21 pass different comparator arguments.
                delegate.emit((value as List<TemplateApiHolder>?)?.let { list4 -> list4.map { STWTemplate(it) }.sortedWith(TemplateSortComparator(0)) })
            }
            20 -> {
                delegate.emit((value as List<TemplateCategoryEntity>?)?.let { list5 -> list5.map { STWTemplateCategory(it) }.sortedWith(TemplateSortComparator(5)) })
            }
            21 -> {
                delegate.emit((value as List<TemplateApiHolder>?)?.let { list6 -> list6.map { STWTemplate(it) }.sortedWith(TemplateSortComparator(8)) })
            }
            23 -> {
                if (value != null) {
                    delegate.emit(value)
                }
            }
            24 -> {
                delegate.emit((value as List<LiteVoipChannelApiHolder>?)?.map { liteVoipChannelApiHolder -> STWVoipChannel(liteVoipChannelApiHolder) })
            }
            25 -> {
                delegate.emit((value as LiteVoipChannelApiHolder?)?.let { STWVoipChannel(it) })
            }
            26 -> {
                // A null subscriber is dropped rather than forwarded.
                val subscriber = value as STWSubscriber?
                if (subscriber != null) {
                    delegate.emit(subscriber)
                }
            }
            27 -> {
                // Every value, null included, is wrapped as a SUCCESS result with a null third
                // argument.
                delegate.emit(ActionResult(ResultStatus.SUCCESS, value, null))
            }
            // Tag 28 and every tag not listed above share this branch: LoadingState values are
            // dropped and other view states forwarded, while a non-ViewState value throws.
            28 -> if ((value as ViewState) !is LoadingState) {
                delegate.emit(value)
            }
            else -> if ((value as ViewState) !is LoadingState) {
                delegate.emit(value)
            }
        }
    }
}

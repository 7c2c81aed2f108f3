/*
 * Fills one row of a message-search results list with a title, a content line with an optional
 * leading icon, a date label and an attachment thumbnail. bind creates a new IO coroutine scope
 * and then runs title, content, date and preview setup in that order, finishing with a click
 * listener that passes the result to the Interaction. The content text is built off the main
 * thread: one of four content builders is chosen by message subtype, then the text is truncated,
 * emoji-spanned and, for conversationType 2, prefixed with a sender name. Each write to a view
 * from that coroutine is posted back to Dispatchers.Main. Title and content get the search term
 * highlighted, and unbind cancels any Coil image load still pending on the preview view.
 */
package com.dormeren.smartms.messaging.viewholder

import android.graphics.Color
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.dormeren.smartms.lib.core.api_ktx.call.STWVoIPSession
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWAudioAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWAudioClipAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWCalendarAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWContactAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWFileAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWGifAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWImageAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLinkAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLocationAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWSettingAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWVideoAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWVoiceMailAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWEmergencyOnOffMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWServiceMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWVoIPMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.MessageSearchResult
import com.dormeren.smartms.messaging.interaction.Interaction
import com.dormeren.smartms.messaging.interaction.ItemViewHolderBind
import com.dormeren.smartms.messaging.util.AttachmentUtilKt
import com.dormeren.smartms.messaging.util.MessageUtil
import databinding.SearchMessageItemBinding
import coil.dispose
import app.config3.loadImageWithPlaceholder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.resources.ColorResolver
import app.util.BitmapUtils
import app.theme.resolveThemeColor
import app.util.EmojiSpanner
import app.util.DateUtils2.formatElapsedTime
import app.util.DateUtils2.formatRelativeDayLabel
import app.util.RecipientUtil.isMe as isMyPhoneNumber
import app.util.ViewHelper
import app.util.PhoneNumberHelper.toNationalFormat
import java.util.Date

/**
 * View holder for one search hit; it reads context and scope from ViewHolderExt and implements the
 * bind/unbind pair that the list adapter drives.
 */
class SearchMessageItemVH(val binding: SearchMessageItemBinding) :
    ViewHolderExt(binding.root), ItemViewHolderBind<MessageSearchResult> {

    /**
     * This method is used to append a colored text to the provided TextView.
     *
     * @param tv The TextView to which the colored text should be appended.
     * @param text The string representing the text that should be appended.
     * @param color The color that should be used to render the appended text.
     */
    private fun appendColoredText(tv: TextView, text: String, color: Int) {
        // start is read before the append, so the span covers the leading space as well as the
        // text; for "Bob" plus "Guest", start is 3 and end is 9.
        val start = tv.text.length
        // TextView.append switches a non-editable buffer to an editable one, which is why the
        // Spannable cast on the next statement holds after this call.
        tv.append(" $text")
        val end = tv.text.length
        (tv.text as Spannable).setSpan(
            ForegroundColorSpan(color),
            start,
            end,
            0
        )
    }


    /**
     * Builds the content text for an emergency on/off message as a two-level choice: alertType
     * selects the outer branch and emergencyType (4 or anything else) selects the inner string.
     */
    internal fun contentForEmergencyMessage(message: STWEmergencyOnOffMessage): String {
        val alertType = message.alertType
        // alertType 2 and alertType 1 each have their own pair of strings; any other alertType,
        // including null, falls through to an empty string.
        return if (alertType != null && alertType == 2) {
            // Inside each alertType branch, emergencyType 4 gets its own string and every other
            // value shares the second one.
            if (message.emergencyType == 4) {
                context.getString(2132018813)
            } else {
                context.getString(2132018815)
            }
        } else if (alertType != null && alertType == 1) {
            if (message.emergencyType == 4) {
                context.getString(2132018814)
            } else {
                context.getString(2132018816)
            }
        } else {
            ""
        }
    }

    /**
     * This method is used to determine the content for a MGM message.
     *
     * @param message The MGM message for which the content should be determined.
     * @return A string representing the content for the MGM message.
     */
    internal fun contentForMgmMessage(message: STWMGMMessage): String {
        // Nullable because the helper calls that produce the body may return null; the final
        // orEmpty turns that into an empty string.
        var body: String?
        if (message.attachment != null) {
            // A link counts as an attachment only once linkStatus is 1; before that the message's
            // localized body text is shown instead of a file name.
            if (message.attachment is STWLinkAttachment) {
                val linkStatus = (message.attachment as STWLinkAttachment).linkStatus
                if (linkStatus == 1) {
                    body = AttachmentUtilKt.getFileNameOfAttachment(context, message.attachment)
                } else {
                    body = MessageUtil.getLocalizedBody(context, message)
                }
            }else if (message.attachment is STWAudioClipAttachment) {
                val audioClipAttachment = message.attachment as STWAudioClipAttachment
                // Durations are whole seconds and are converted to milliseconds for
                // formatElapsedTime, so 75 becomes 75000; any negative value falls back to a fixed
                // label.
                if (audioClipAttachment.duration > -1) {
                    body = formatElapsedTime(audioClipAttachment.duration.toLong() * 1000)
                } else {
                    body = context.getString(2132017271)
                }
            } else if (message.attachment is STWVoiceMailAttachment) {
                val voiceMailAttachment = message.attachment as STWVoiceMailAttachment
                // Same duration rule as for audio clips: -1 or less shows the voicemail label, and
                // anything else shows the formatted elapsed time.
                if (voiceMailAttachment.duration > -1) {
                    body = formatElapsedTime(voiceMailAttachment.duration.toLong() * 1000)
                } else {
                    body = context.getString(2132019371)
                }
            } else {
                // Every other attachment type, such as images, files or contacts, is described by
                // its file name.
                body = AttachmentUtilKt.getFileNameOfAttachment(context, message.attachment)
            }

        } else {
            body = MessageUtil.getLocalizedBody(context, message)
        }
        // Drafts get the translated draft word in parentheses plus a space in front of the body,
        // for example "(Draft) hello".
        if (message.isDraft) {
            val draftString = "(${context.getString(2132019248)})"
            body =
                draftString + " " + body
        }
        return body.orEmpty()
    }

    /**
     * This method is used to determine the content for a service message.
     *
     * @param message The service message for which the content should be determined.
     * @return A string representing the content for the service message.
     */
    internal fun contentForServiceMessage(message: STWServiceMessage): String {
        // Decides between first-person wording and wording that names the owner, based on whether
        // the owner's phone number is the user's own.
        val isOwnerMe = isMyPhoneNumber(context, message.ownerPhoneNumber)
        val ownerDisplayName = if (message.owner != null) message.owner!!.displayName else null
        var body: String
        // Only actions 22, 23 and 30 produce text; every other action yields an empty string,
        // which the caller then shows as empty content.
        when (message.action) {
            22L -> if (isOwnerMe) body =
                context.getString(2132018411) else body =
                context.getString(2132018412, ownerDisplayName)
            // A rename passes the old and new conversation names as format arguments, with the
            // owner's display name placed first when the owner is someone else.
            23L -> {
                val oldConvName = message.oldConversationName
                val newConvName = message.newConversationName
                if (isOwnerMe) {
                    body = context.getString(
                        2132019523,
                        oldConvName, newConvName
                    )
                } else {
                    body = context.getString(
                        2132017394,
                        ownerDisplayName, oldConvName, newConvName)
                }
            }

            // Action 30 uses one fixed string whoever the owner is.
            30L -> body = context.getString(2132017408)
            else -> body = ""
        }
        return body
    }

    /**
     * This method is used to determine the content for a VoIP (Voice over Internet Protocol) message.
     *
     * @param message The VoIP message for which the content should be determined.
     * @return A string representing the content for the VoIP message.
     */
    internal fun contentForVoIPMessage(message: STWVoIPMessage): String {
        // Builds the call summary from voipType, callCount and the last VoIP session, which is the
        // only one consulted for end status and broadcast flag.
        val voIPSessions = message.voIPSessions
        val session: STWVoIPSession?
        if (voIPSessions == null || voIPSessions.isEmpty()) {
            session = null
        } else {
            // the last session of the message
            session = voIPSessions[voIPSessions.size - 1]
        }
        // callCount decides between the single-call label (count exactly 1) and a second label
        // used for every other count, including null.
        val callCount = message.callCount
        val voipType = message.voipType
        var body: String

        // Types 2, 1, 3 and 13 add a suffix only when the last session's endCallStatus is 3; types
        // 6, 5, 7 and 15 map statuses 2, 4 and 3 to three different suffixes.
        if (voipType != null && voipType == 2L) {
            if (callCount != null && callCount.toInt() == 1) {
                body = context.getString(2132019310)
                if (session != null) {
                    val status = session.endCallStatus
                    // No session or a null status leaves the single-call label without a suffix.
                    if (status != null && status.toInt() == 3) {
                        body += " : " + context.getString(2132019458)
                    }
                }
            } else {
                body = context.getString(2132019311)
            }
        } else if (voipType != null && voipType == 1L) {
            if (callCount != null && callCount.toInt() == 1) {
                body = context.getString(2132019443)
                if (session != null) {
                    val status = session.endCallStatus
                    if (status != null && status.toInt() == 3) {
                        body += " : " + context.getString(2132019458)
                    }
                }
            } else {
                body = context.getString(2132019434)
            }
        } else if (voipType != null && voipType == 3L) {
            // For types 3, 7 and 11, the broadcast_call flag of the last session picks a separate
            // label; with no session it counts as false.
            val isBigBrother = if (session == null) false else session.broadcast_call
            if (callCount != null && callCount.toInt() == 1) {
                // In the single-call case isEmergency is checked before the broadcast flag, so an
                // emergency call that is also broadcast gets the emergency label.
                if (message.isEmergency) body =
                    context.getString(2132017606)
                else if (isBigBrother) body =
                    context.getString(2132017311)
                else body = context.getString(2132019445)
                if (session != null) {
                    val status = session.endCallStatus
                    if (status != null && status.toInt() == 3) {
                        body += " : " + context.getString(2132019458)
                    }
                }
            } else {
                // For several calls, only the broadcast flag changes the label; isEmergency is not
                // consulted here.
                if (isBigBrother) body =
                    context.getString(2132017311)
                else body = context.getString(2132019436)
            }
        } else if (voipType != null && voipType == 6L) {
            if (callCount != null && callCount.toInt() == 1) {
                body = context.getString(2132019314)
                // Safe calls make a missing session or status produce null, which matches none of
                // the status branches and leaves the label without a suffix.
                val status = session?.endCallStatus?.toInt()
                // Example: voipType 6, callCount 1 and last endCallStatus 4 gives the single-call
                // label followed by " : " and the status-4 suffix.
                if (status == 2) {
                    body += " : " + context.getString(2132019459)
                } else if (status == 4) {
                    body += " : " + context.getString(2132019457)
                } else if (status == 3) {
                    body += " : " + context.getString(2132019458)
                }
            } else {
                body = context.getString(2132019315)
            }
        } else if (voipType != null && voipType == 5L) {
            if (callCount != null && callCount.toInt() == 1) {
                body = context.getString(2132019449)
                val status = session?.endCallStatus?.toInt()
                if (status == 2) {
                    body += " : " + context.getString(2132019459)
                } else if (status == 4) {
                    body += " : " + context.getString(2132019457)
                } else if (status == 3) {
                    body += " : " + context.getString(2132019458)
                }
            } else {
                body = context.getString(2132019440)
            }
        } else if (voipType != null && voipType == 7L) {
            // Same shape as type 3, but with its own set of emergency, broadcast and plain labels,
            // plus the three-way status suffix.
            val isBigBrother = if (session == null) false else session.broadcast_call
            if (callCount != null && callCount.toInt() == 1) {
                if (message.isEmergency)
                    body = context.getString(2132017609)
                else if (isBigBrother)
                    body = context.getString(2132017313)
                else body = context.getString(2132019451)
                val status = session?.endCallStatus?.toInt()
                if (status == 2) {
                    body += " : " + context.getString(2132019459)
                } else if (status == 4) {
                    body += " : " + context.getString(2132019457)
                } else if (status == 3) {
                    body += " : " + context.getString(2132019458)
                }
            } else {
                if (isBigBrother)
                    body = context.getString(2132017313)
                else
                    body = context.getString(2132019442)
            }
        } else if (voipType != null && voipType == 10L) {
            // Types 10, 9, 17, 19, 20 and 21 pick only between the single and multi-call labels,
            // with no status suffix.
            if (callCount != null && callCount.toInt() == 1) {
                body = context.getString(2132019312)
            } else {
                body = context.getString(2132019313)
            }
        } else if (voipType != null && voipType == 9L) {
            if (callCount != null && callCount.toInt() == 1) {
                body = context.getString(2132019446)
            } else {
                body = context.getString(2132019437)
            }
        } else if (voipType != null && voipType == 11L) {
            // Type 11 has emergency and broadcast variants like types 3 and 7, but never adds a
            // status suffix.
            val isBigBrother = if (session == null) false else session.broadcast_call
            if (callCount != null && callCount.toInt() == 1) {
                if (message.isEmergency)
                    body = context.getString(2132017607)
                else if (isBigBrother)
                    body = context.getString(2132017312)
                else
                    body = context.getString(2132019448)
            } else {
                if (isBigBrother)
                    body = context.getString(2132017312)
                else
                    body = context.getString(2132019439)
            }
        } else if (voipType != null && voipType == 17L) {
            if (callCount != null && callCount.toInt() == 1) {
                body = context.getString(2132019447)
            } else {
                body = context.getString(2132019438)
            }
        } else if (voipType != null && voipType == 15L) {
            if (callCount != null && callCount.toInt() == 1) {
                body = context.getString(2132019450)
                val status = session?.endCallStatus?.toInt()
                if (status == 2) {
                    body += " : " + context.getString(2132019459)
                } else if (status == 4) {
                    body += " : " + context.getString(2132019457)
                } else if (status == 3) {
                    body += " : " + context.getString(2132019458)
                }
            } else {
                body = context.getString(2132019441)
            }
        } else if (voipType != null && voipType == 13L) {
            // Type 13 follows the same rule as types 1 and 2: a suffix only for endCallStatus 3.
            if (callCount != null && callCount.toInt() == 1) {
                body = context.getString(2132019444)
                if (session != null) {
                    val status = session.endCallStatus
                    if (status != null && status.toInt() == 3) {
                        body += " : " + context.getString(2132019458)
                    }
                }
            } else {
                body = context.getString(2132019435)
            }
        } else if (voipType != null && voipType == 19L) {
            if (callCount != null && callCount.toInt() == 1) {
                body = context.getString(2132017598)
            } else {
                body = context.getString(2132017599)
            }
        } else if (voipType != null && voipType == 20L) {
            if (callCount != null && callCount.toInt() == 1) {
                body = context.getString(2132017602)
            } else {
                body = context.getString(2132017603)
            }
        } else if (voipType != null && voipType == 21L) {
            if (callCount != null && callCount.toInt() == 1) {
                body = context.getString(2132017600)
            } else {
                body = context.getString(2132017601)
            }
        } else {
            // Unrecognised or null voipType yields an empty body.
            body = ""
        }
        return body
    }

    /**
     * Returns the drawable id placed at the start of the content line; 0 tells
     * setCompoundDrawablesRelativeWithIntrinsicBounds to show no drawable.
     */
    private fun getThreadItemContentIcon(messageSearchResult: MessageSearchResult?): Int {
        val message: STWBaseMessage? = messageSearchResult?.message
        var iconId = 0
        if (message is STWMGMMessage) {
            // Among attachments, only audio clips and voicemails get an icon; other attachment
            // types keep 0.
            if (message.attachment != null) {
                if (message.attachment is STWLinkAttachment) {
                    val linkStatus = (message.attachment as STWLinkAttachment).linkStatus
                    // A link that is not yet resolved returns right away with no icon, matching
                    // the rule used for the content text.
                    if (linkStatus != 1) {
                        return iconId
                    }
                }
                if (message.attachment is STWAudioClipAttachment) {
                    val attachment = message.attachment as STWAudioClipAttachment
                    // Outgoing clips (boxType 1) and clips already played share one icon; only
                    // received, unplayed clips get the other.
                    if (message.boxType == 1 || attachment.wasPlayed) iconId =
                        2131231713 else iconId = 2131231712

                } else if (message.attachment is STWVoiceMailAttachment) {
                    iconId = 2131231718
                }
            }
        } else if (message is STWVoIPMessage) {
            // Picks the last session the same way contentForVoIPMessage does, so the icon and the
            // text agree on the broadcast flag.
            val voIPSessions = message.voIPSessions
            val session: STWVoIPSession?
            if (voIPSessions == null || voIPSessions.isEmpty()) {
                session = null
            } else {
                // the last session of the message
                session = voIPSessions[voIPSessions.size - 1]
            }
            val isBigBrother = if (session == null) false else session.broadcast_call
            val voipType = message.voipType
            // voipType branches mirror contentForVoIPMessage; some types share a drawable, for
            // example 9 and 17, 5 and 15, and 1 and 13.
            if (voipType != null && voipType == 2L) {
                iconId = 2131231469
            } else if (voipType != null && voipType == 1L) {
                iconId = 2131231467
            } else if (voipType != null && voipType == 3L) {
                // Types 3, 7 and 11 switch to a separate drawable when the last session was a
                // broadcast call.
                if (isBigBrother) iconId = 2131231247
                else iconId = 2131231468
            } else if (voipType != null && voipType == 6L) {
                iconId = 2131231602
            } else if (voipType != null && voipType == 5L) {
                iconId = 2131231600
            } else if (voipType != null && voipType == 7L) {
                if (isBigBrother) iconId = 2131231249
                else iconId = 2131231601
            } else if (voipType != null && voipType == 10L) {
                iconId = 2131231533
            } else if (voipType != null && voipType == 9L) {
                iconId = 2131231531
            } else if (voipType != null && voipType == 11L) {
                if (isBigBrother) iconId = 2131231248
                else iconId = 2131231532
            } else if (voipType != null && voipType == 17L) {
                iconId = 2131231531
            } else if (voipType != null && voipType == 15L) {
                iconId = 2131231600
            } else if (voipType != null && voipType == 13L) {
                iconId = 2131231467
            } else if (voipType != null && voipType == 19L) {
                iconId = 2131231466
            } else if (voipType != null && voipType == 20L) {
                iconId = 2131231599
            } else if (voipType != null && voipType == 21L) {
                iconId = 2131231530
            } else {
                iconId = 0
            }

        }
        return iconId
    }

    /**
     * Shows the preview only for MGM messages that have an attachment, then sets the image and
     * scale type by attachment class.
     */
    private fun setupAttachmentPreview(messageSearchResult: MessageSearchResult?) {
        val message: STWBaseMessage? = messageSearchResult?.message
        // a link attachment only gets a preview once its link was resolved
        val isPreviewVisible = if (message is STWMGMMessage && message.attachment != null) {
            if (message.attachment is STWLinkAttachment) {
                val linkStatus = (message.attachment as STWLinkAttachment).linkStatus
                if (linkStatus != 1) {
                    false
                } else {
                    true
                }
            } else {
                true
            }
        } else {
            false
        }
        // Visibility, background and scale type are reset on every bind because a recycled holder
        // keeps whatever the previous row set.
        binding.searchMessageAttachmentPreview.visibility = if (isPreviewVisible) View.VISIBLE else View.GONE
        binding.searchMessageAttachmentPreview.setBackgroundColor(Color.TRANSPARENT)
        binding.searchMessageAttachmentPreview.background = null
        binding.searchMessageAttachmentPreview.scaleType = ImageView.ScaleType.CENTER_INSIDE
        // A null result here means the preview is hidden, and then no image work is done at all.
        val attachmentPreview = binding.searchMessageAttachmentPreview.takeIf { it.isVisible }
        if (attachmentPreview != null) {
            val attachment: STWBaseAttachment? = (message as? STWMGMMessage)?.attachment
            // Remote thumbnails are loaded through Coil with a type-specific placeholder and
            // CENTER_CROP; types drawn from a local icon get a background and CENTER_INSIDE.
            when (attachment) {
                is STWAudioAttachment -> {
                    attachmentPreview.setBackgroundResource(2131230899)
                    attachmentPreview.setImageResource(2131231733)
                }
                is STWLocationAttachment -> {
                    // Address-type locations get a static icon instead of a map thumbnail.
                    if (attachment.isAddressType) {
                        attachmentPreview.setImageResource(2131231732)
                        attachmentPreview.scaleType = ImageView.ScaleType.CENTER_INSIDE
                        attachmentPreview.setBackgroundResource(2131230899)
                    } else {
                        attachmentPreview.loadImageWithPlaceholder(attachment.thumbnailUri, 2131231732)
                        attachmentPreview.scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                }
                is STWContactAttachment -> {
                    // A contact with a photo loads it; without one, the contact icon is drawn on
                    // the shared background.
                    if (attachment.photoUri != null) {
                        attachmentPreview.loadImageWithPlaceholder(attachment.photoUri, 2131231738)
                    } else {
                        attachmentPreview.scaleType = ImageView.ScaleType.CENTER_INSIDE
                        attachmentPreview.setBackgroundResource(2131230899)
                        attachmentPreview.setImageResource(2131231738)
                    }
                }
                is STWCalendarAttachment -> {
                    attachmentPreview.setImageResource(2131231727)
                    attachmentPreview.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    attachmentPreview.setBackgroundResource(2131230899)
                }
                is STWImageAttachment -> {
                    attachmentPreview.loadImageWithPlaceholder(attachment.thumbnailUri, 2131231728)
                    attachmentPreview.scaleType = ImageView.ScaleType.CENTER_CROP
                }

                is STWGifAttachment -> {
                    attachmentPreview.loadImageWithPlaceholder(attachment.thumbnailUri, 2131231728)
                    attachmentPreview.scaleType = ImageView.ScaleType.CENTER_CROP
                }
                is STWVideoAttachment -> {
                    attachmentPreview.loadImageWithPlaceholder(attachment.thumbnailUri, 2131231707)
                    attachmentPreview.scaleType = ImageView.ScaleType.CENTER_CROP
                }

                is STWSettingAttachment -> {
                    attachmentPreview.setImageResource(2131231736)
                    attachmentPreview.setBackgroundResource(2131230899)
                    attachmentPreview.scaleType = ImageView.ScaleType.CENTER_INSIDE
                }
                is STWFileAttachment -> {
                    attachmentPreview.setBackgroundResource(2131230899)
                    // The file icon is looked up by MIME type in iconFilekeyMap; unknown types get
                    // the generic file drawable.
                    if (AttachmentUtilKt.iconFilekeyMap.containsKey(attachment.mimeType)) {
                        val id = AttachmentUtilKt.iconFilekeyMap.get(attachment.mimeType)
                        id?.let { attachmentPreview.setImageResource(it) }
                    } else {
                        attachmentPreview.setImageResource(2131231730)
                    }

                    attachmentPreview.scaleType = ImageView.ScaleType.CENTER_INSIDE
                }
                is STWLinkAttachment -> {
                    // A resolved link with a thumbnail loads it; failing that, status 5 gets a
                    // fixed icon; in any other case no image is set in this call.
                    if (attachment.linkStatus == 1 && attachment.thumbnailUri != null) {
                        attachmentPreview.loadImageWithPlaceholder(attachment.thumbnailUri, 2131231728)
                        attachmentPreview.scaleType = ImageView.ScaleType.CENTER_CROP
                    } else if (attachment.status == 5) {
                        attachmentPreview.setImageResource(2131231198)
                        attachmentPreview.scaleType = ImageView.ScaleType.CENTER_INSIDE
                        attachmentPreview.setBackgroundResource(2131230899)
                    }
                }
            }
        }
    }

    /**
     * Fills the date label from the result's timestamp string and applies the theme text color.
     */
    private fun setupConversationDate(messageSearchResult: MessageSearchResult?) {
        val messageDate = messageSearchResult?.messageDate
        binding.searchMessageDate.setText(
            if (messageDate.isNullOrEmpty()) {
                ""
            } else {
                // messageDate is parsed as milliseconds since the epoch; toLong throws
                // NumberFormatException on a non-numeric string, while null or empty gives a blank
                // label.
                formatRelativeDayLabel(
                    context,
                    Date(messageDate.toLong())
                )
            }
        )
        binding.searchMessageDate.setTextColor(context.resolveThemeColor(2130969912, 2131100098))
    }

    private fun setupConversationTitle(
        messageSearchResult: MessageSearchResult?,
        highlightText: String?
    ) {
        // A null result or a null name leaves the title empty.
        binding.searchMessageTitle.text = messageSearchResult?.conversationName
        // Highlighting runs on the plain conversation name, before any guest label is appended.
        BitmapUtils.highlightText(
            binding.searchMessageTitle, highlightText,
            ColorResolver.getColor(context, 2131100393),
            10
        )
        // Only a one-to-one recipient that is an STWSubscriber can be a guest; any other recipient
        // type takes the theme-colored branch.
        val recipient = messageSearchResult?.recipientOneToOne as? STWSubscriber
        if (recipient?.isGuest == true) {
            binding.searchMessageTitle.setTextColor(
                ColorResolver.getColor(
                    context,
                    2131100327
                )
            )
            // The whole title is recolored first, and then the appended label gets its own color
            // span, so the label stands out from the name.
            appendColoredText(binding.searchMessageTitle, context.getString(2132017866), ColorResolver.getColor(context, 2131099933))
        } else {
            binding.searchMessageTitle.setTextColor(context.resolveThemeColor(2130969912, 2131100098))
        }
    }



    /**
     * Sets the text color and start icon right away, and fills the text later from a coroutine on
     * the scope created in bind; with a null scope, no text is set.
     */
    private fun setupMessageContent(messageSearchResult: MessageSearchResult?, highlightText: String?) {
        binding.searchMessageContent.setTextColor(context.resolveThemeColor(2130969912, 2131100098))
        scope?.launch {
            // Message types other than the four handled below keep an empty body.
            var messageBody = ""
            val message = messageSearchResult?.message
            when (message) {
                is STWServiceMessage -> {
                    messageBody = contentForServiceMessage(message)
                }
                is STWMGMMessage -> {
                    messageBody = contentForMgmMessage(message)
                }
                is STWVoIPMessage -> {
                    messageBody = contentForVoIPMessage(message)
                }
                is STWEmergencyOnOffMessage -> {
                    messageBody = contentForEmergencyMessage(message)
                }
            }

            if (messageBody.isNullOrEmpty()) {
                messageBody = ""
            }
            // The body is cut to the number of characters given by getSuggestionHeight before
            // emoji replacement; with a limit of 100, a 250-char body keeps its first 100 chars.
            val previewLength = ViewHelper.getSuggestionHeight(context)
            val messageLengthCondition = previewLength < messageBody.length
            if (messageLengthCondition) {
                messageBody = messageBody.substring(0, previewLength)
            }

            var spannableBodyText = EmojiSpanner.replaceWithEmojis(context, messageBody)
            if (message is STWMGMMessage) {
                val timedMessage = message
                // A status 8 message has its body replaced with empty text, and every later write
                // in this branch also uses that empty text.
                if (timedMessage.status == 8) {
                    spannableBodyText =
                        EmojiSpanner.replaceWithEmojis(context, "")
                    launch(context = Dispatchers.Main) {
                        binding.searchMessageContent.text = spannableBodyText
                    }
                }

            // The sender label is only used for group conversations (conversationType 2) further
            // down.
            var senderName: String? = null

            senderName = when {
                // Outgoing messages (boxType 1) and messages whose subscriber sender is the user
                // both get the same fixed label.
                timedMessage.boxType == 1 -> {
                    context.getString(2132018102)
                }
                timedMessage.sender != null -> {
                    val sender = timedMessage.sender
                    if (sender is STWSubscriber && sender.isMe(context)) context.getString(2132018102)
                    else timedMessage.sender?.displayName
                }
                else -> timedMessage.senderPhoneNumber?.let {
                    toNationalFormat(
                        context,
                        it
                    )
                }
            }

            // The !! requires a non-null result here; bind always passes a non-null item.
            if (messageSearchResult!!.conversationType == 0 && timedMessage.boxType != 1) {
                launch(context = Dispatchers.Main) {
                    binding.searchMessageContent.text = spannableBodyText
                }
            } else if (messageSearchResult.conversationType == 2) {
                val group =
                    if (senderName.isNullOrEmpty()) {
                        spannableBodyText
                    } else {
                        // String interpolation turns the spanned body back into plain text, so the
                        // combined "name : body" is passed through emoji replacement again.
                        EmojiSpanner.replaceWithEmojis(context, "$senderName : $spannableBodyText")
                    }
                launch(context = Dispatchers.Main) {
                    binding.searchMessageContent.text = group
                }
            } else {
                launch(context = Dispatchers.Main) {
                    binding.searchMessageContent.text = spannableBodyText
                }
            }
            } else {
                // Non-MGM messages never get a sender prefix.
                launch(context = Dispatchers.Main) {
                    binding.searchMessageContent.text = spannableBodyText
                }
            }
            // Queued on the main dispatcher after the text writes above, so the highlight applies
            // to the text just set.
            launch(context = Dispatchers.Main) {
                BitmapUtils.highlightText(binding.searchMessageContent, highlightText, ColorResolver.getColor(context, 2131100393), 10)
            }
        }
        // The icon is computed and set on the calling thread, so it appears before the text
        // coroutine finishes.
        binding.searchMessageContent.setCompoundDrawablesRelativeWithIntrinsicBounds(getThreadItemContentIcon(messageSearchResult), 0, 0, 0)
        // The padding value is in pixels, as setCompoundDrawablePadding expects.
        binding.searchMessageContent.compoundDrawablePadding = 5
    }

    /**
     * Call order matters: scope must be assigned before setupMessageContent, which launches its
     * coroutine on that scope.
     */
    override fun bind(
        item: MessageSearchResult,
        highlightText: String?,
        interaction: Interaction<MessageSearchResult>
    ) {

        // A new IO scope is created on each bind, and the content coroutine for this row runs in
        // it.
        scope = CoroutineScope(Dispatchers.IO)
        setupConversationTitle(item, highlightText)
        setupMessageContent(item, highlightText)
        setupConversationDate(item)
        setupAttachmentPreview(item)
        // The listener captures this row's result; any exception thrown by onItemClicked is caught
        // and ignored, so it does not escape the click.
        item?.let { result ->
            binding.root.setOnClickListener {
                try {
                    interaction.onItemClicked(result)
                } catch (e: Exception) {
                }
            }
        }

    }
    /**
     * Runs when the holder is released for reuse.
     */
    override fun unbind() {
        super.unbind()
        // Coil's dispose cancels any thumbnail request still in flight, so an image meant for the
        // previous row cannot land in this view.
        binding.searchMessageAttachmentPreview.dispose()
    }
}

/*
 * Data-binding adapters fill in one message row from an STWMGMMessage. They set the send time,
 * choose the status and acknowledgement icons from the numeric status, and show or hide the sender
 * name, icon and guest label based on conversation type and cluster position. They also build the
 * body text, with truncation, clickable links and search highlighting, and tick the selection
 * checkbox. The binding framework calls each adapter separately from layout attributes, and the
 * adapters share no state beyond the two logging constants. setBody hands calendar attachments to
 * setCalendarLinkEvent, which builds its own text from the attachment.
 */
package com.dormeren.smartms.messaging.util

import androidx.core.content.ContextCompat
import androidx.appcompat.content.res.AppCompatResources
import app.config3.displayContact
import app.util.BitmapUtils
import app.util.DateUtils2
import app.util.EmojiSpanner
import app.util.PhoneNumberHelper

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Pair
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageButton
import androidx.databinding.BindingAdapter

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import app.process.util.ProcessQueryHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWCalendarAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLinkAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWEmergencyMgmMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel
import com.dormeren.smartms.ui.view.BezelImageView
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView

import java.util.Date

/**
 * Passed with TAG to the logger in setBody's last fallback branch.
 */
private const val CLASS_NAME = "MgmMessageBindingUtil"
private const val TAG = "MESSAGING"

/**
 * The string is parsed as a Long and given to Date, so it is read as milliseconds since the epoch.
 * A null value, text that throws NumberFormatException (for example "abc"), or an empty formatted
 * time leaves text and visibility unchanged.
 */
@BindingAdapter(value = ["app:mgmMessageTime"])
fun CustomFontTextView.setMgmMessageTime(sentTime: String?) {
    if (sentTime != null) {
        try {
            val time: CharSequence

            time = DateUtils2.formatTimeOfDay(context, Date(sentTime.toLong()))

            if (time.isNotEmpty()) {
                visibility = View.VISIBLE
                text = time
            }
        } catch (ignored: NumberFormatException) {
        }

    }
}
/**
 * Picks the end (trailing) compound drawable from message.status. Statuses 1 and 4 only swap the
 * drawable and keep the current visibility. Statuses 2, 5, 6 and any other value, including null
 * (which falls to else), also make the view visible. Statuses 5 and 6 share one drawable.
 */
@BindingAdapter("app:sentMessageStatus")
fun CustomFontTextView.handleStatus(message: STWMGMMessage) {
    when (message.status) {
        1 -> setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null,
            AppCompatResources.getDrawable(context, 2131231526),
            null
        )
        2 -> {
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                AppCompatResources.getDrawable(context, 2131231527),
                null
            )
            visibility = View.VISIBLE
        }
        4 -> {
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                AppCompatResources.getDrawable(context, 2131231521),
                null
            )
        }
        6, 5 -> {
            visibility = View.VISIBLE
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    AppCompatResources.getDrawable(context, 2131231522),
                    null
            )
        }
        else -> {
            visibility = View.VISIBLE
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                AppCompatResources.getDrawable(context, 2131231525),
                null
            )
        }
    }
}

/**
 * GONE rather than INVISIBLE, so the button takes no layout space unless all three hold: the
 * manager allows ack-required messages for this context, the message needs an ack, and no ack has
 * been sent yet.
 */
@BindingAdapter("app:ackButtonVisibility")
fun AppCompatImageButton.handleAckButtonVisibility(message: STWMGMMessage) {
    visibility = if (STWMessagingManager.getInstance()
            .isMessageRequireAckAllowed(context)
        && message.isAckRequired
        && !message.isAckSent
    ) View.VISIBLE else View.GONE
}

/**
 * Starts GONE so every unmatched case ends hidden. Statuses 2, 4 and 5 share one icon, and 6 gets
 * the icon also used by handleMgmReceivedAck. For example, an ack-required message with status 3
 * stays GONE.
 */
@BindingAdapter("app:sentMessageAckStatus")
fun CustomFontTextView.handleAckStatus(message: STWMGMMessage) {
    visibility = View.GONE
    if (message.isAckRequired) {
        when (message.status) {
            5,
            4,
            2 -> {
                visibility = View.VISIBLE
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    AppCompatResources.getDrawable(context, 2131231519),
                    null
                )
            }
            6 -> {
                visibility = View.VISIBLE
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    AppCompatResources.getDrawable(context, 2131231518),
                    null
                )
            }
        }
    }
}

/**
 * Shown only when an ack is required and already sent, using the same drawable as status 6 in
 * handleAckStatus.
 */
@BindingAdapter("app:mgmReceivedAck")
fun CustomFontTextView.handleMgmReceivedAck(message: STWMGMMessage) {
    if (message.isAckRequired && message.isAckSent) {
        visibility = View.VISIBLE
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null,
            AppCompatResources.getDrawable(context, 2131231518),
            null
        )
    } else visibility = View.GONE
}


/**
 * Shows the fixed string only for status 3 with an attachment whose status is not 6; a null
 * attachment status counts as not 6. For example, status 3 with attachment status 6 gives GONE.
 */
@BindingAdapter("app:sentMessageState")
fun CustomFontTextView.handleState(message: STWMGMMessage) {
    if (message.status != null && message.status == 3 && message.attachment != null
        && (message.attachment?.status == null || message.attachment?.status != 6)
    ) {
        text = resources.getString(2132018211)
        visibility = View.VISIBLE

    } else
        visibility = View.GONE
}

/**
 * Attachment type 17 wins over everything else and shows a fixed italic string. Otherwise the name
 * shows only when conversationType is non-zero and the cluster type is neither of the two
 * CLUSTERED_WITH_PREVIOUS values, so null and other cluster types show it. Guest subscribers get a
 * fixed colour and other senders a theme colour resolved by ProcessQueryHelper. With no sender,
 * the sender phone number is shown in national format, or the text becomes null if there is no
 * number.
 */
@BindingAdapter("app:senderName", "app:conversationType", "app:clusterType")
fun TextView.setSenderName(
    message: STWMGMMessage,
    conversationType: Int,
    clusterType: MessagePagedAdapter.ClusterType?
) {
    if (message.attachment != null && message.attachment?.type == 17) {
        visibility = View.VISIBLE
        text = resources.getString(2132019371)
        setTypeface(null, Typeface.ITALIC)
    } else if (conversationType != 0 && clusterType != MessagePagedAdapter.ClusterType.CLUSTERED_WITH_PREVIOUS && clusterType != MessagePagedAdapter.ClusterType.CLUSTERED_WITH_PREVIOUS_AND_NEXT) {
        visibility = View.VISIBLE
        val contact = message.sender
        if (contact != null) {
            if (contact is STWSubscriber && contact.isGuest) {
                setTextColor(ContextCompat.getColor(context, 2131100327))
            } else {
                setTextColor(
                    ProcessQueryHelper.resolveThemeColor(
                        context,
                        2130969912,
                        2131100098
                    )
                )
            }
            text = contact.displayName
        } else
            text = message.senderPhoneNumber?.let { number ->
                PhoneNumberHelper.toNationalFormat(
                    context,
                    number
                )
            }
        setTypeface(null, Typeface.ITALIC)
    } else
        visibility = View.GONE
}

/**
 * conversationType 0 hides the icon entirely. Otherwise only NOT_CLUSTERED and
 * CLUSTERED_WITH_PREVIOUS show it; any other cluster type, including null, makes it INVISIBLE,
 * which keeps its layout space. The border colour follows the same guest rule as setSenderName. A
 * null sender gets a fixed image and leaves the border as it was.
 */
@BindingAdapter("app:senderIcon", "app:conversationType", "app:clusterType")
fun BezelImageView.setSenderIcon(
    sender: STWSingleContact?,
    conversationType: Int,
    clusterType: MessagePagedAdapter.ClusterType?
) {
    if (conversationType == 0)
        visibility = View.GONE
    else {
        if (clusterType == MessagePagedAdapter.ClusterType.NOT_CLUSTERED || clusterType == MessagePagedAdapter.ClusterType.CLUSTERED_WITH_PREVIOUS)
            visibility = View.VISIBLE
        else
            visibility = View.INVISIBLE
        if (sender != null) {
            setBorder(
                if (sender is STWSubscriber && sender.isGuest)
                    ContextCompat.getColor(context, 2131100327)
                else
                    ProcessQueryHelper.resolveThemeColor(
                        context,
                        2130969912,
                        2131100098
                    )
            )
            this.displayContact(sender)
        } else {
            setImageResource(2131230970)
        }
    }
}

/**
 * Uses the same conversation and cluster gate as setSenderName, without the attachment case. A
 * null sender fails the STWSubscriber check, so the label is GONE.
 */
@BindingAdapter("app:guestVisibility", "app:conversationType", "app:clusterType")
fun TextView.setGuestVisibility(
    sender: STWSingleContact?,
    conversationType: Int,
    clusterType: MessagePagedAdapter.ClusterType?
) {
    if (conversationType != 0 && clusterType != MessagePagedAdapter.ClusterType.CLUSTERED_WITH_PREVIOUS && clusterType != MessagePagedAdapter.ClusterType.CLUSTERED_WITH_PREVIOUS_AND_NEXT) {
        visibility = if (sender is STWSubscriber && sender.isGuest) View.VISIBLE else View.GONE
    } else
        visibility = View.GONE
}

/**
 * With requireAll = false, binding may call this with viewModel or searchContent missing.
 * Emergency messages react only to subtypes 2 and 3: they are hidden when the attachment type is 4
 * and otherwise get the constructed alert text. Other subtypes leave the view untouched.
 */
@BindingAdapter(value = ["app:setBody", "app:viewModel", "app:searchContent"], requireAll = false)
fun CustomFontTextView.setBody(message: STWMGMMessage, viewModel: MessageActivityViewModel?, searchContent: String?) {
    when (message) {
        is STWEmergencyMgmMessage ->
            when (message.emergencySubType) {
                2,
                3 -> {
                    if (message.attachment != null && message.attachment?.type == 4) {
                        visibility = View.GONE
                    } else {
                        visibility = View.VISIBLE
                        text = MessageUtil.constructBodyMessageEmergencyAlert(context, message)
                    }
                }
            }
        else -> {
            val body = MessageUtil.getLocalizedBody(context, message)
            // With an empty body, meeting-room and video-conference calendar attachments both go
            // to setCalendarLinkEvent. Any other empty-body message is hidden.
            if (body == null || body.isEmpty()) {
                if (message.attachment != null && message.attachment is STWCalendarAttachment && (message.attachment as STWCalendarAttachment).isMeetingRoom) {
                    setCalendarLinkEvent(message, this, viewModel, context)
                } else if (message.attachment != null && message.attachment is STWCalendarAttachment && (message.attachment as STWCalendarAttachment).isVideoConference) {
                    setCalendarLinkEvent(message, this, viewModel, context)
                } else {
                    visibility = View.GONE
                }
            } else {
                visibility = View.VISIBLE
                // The length check comes before the attachment checks, so a long body with a
                // calendar or link attachment still gets the truncated form. For example, a
                // 1500-character body shows characters 0 to 999, then "…", then the read-more
                // text. LinkMovementMethod is what lets a ClickableSpan receive taps.
                if (body.length > 1000) {
                    // Long bodies are cut and followed by a clickable "read more" text
                    val content = body.substring(0, 1000)
                    val seeMore = SpannableStringBuilder(context.getString(2132018744))
                    val clickableSpan: ClickableSpan = object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            viewModel?.onReadMoreClicked(
                                this@setBody.context,
                                message
                            )
                        }

                        // Not calling super skips ClickableSpan's default link colour and
                        // underline, so the read-more text is drawn bold in a fixed colour with no
                        // underline.
                        override fun updateDrawState(ds: TextPaint) {
                            ds.color =
                                ContextCompat.getColor(this@setBody.context, 2131099725)
                            ds.typeface = Typeface.DEFAULT_BOLD
                        }
                    }
                    seeMore.setSpan(clickableSpan, 0, seeMore.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                    text = SpannableStringBuilder()
                        .append(EmojiSpanner.replaceWithEmojis(context, content))
                        .append("\u2026")
                        .append(seeMore)
                    movementMethod = LinkMovementMethod.getInstance()
                } else if (message.attachment != null && message.attachment is STWCalendarAttachment && (message.attachment as STWCalendarAttachment).isMeetingRoom) {
                    setCalendarLinkEvent(message, this, viewModel, context)
                } else if (message.attachment != null && message.attachment is STWCalendarAttachment && (message.attachment as STWCalendarAttachment).isVideoConference) {
                    setCalendarLinkEvent(message, this, viewModel, context)
                } else if (message.attachment is STWLinkAttachment && (message.attachment as STWLinkAttachment).linkType == 2
                            && !message.isDeletedBySender) {
                    // Link type 2 on a message not deleted by its sender shows the link itself
                    // instead of the body. Trimming and replacing spaces turns " a b " into
                    // "a%20b". The click handler re-reads the raw link from the attachment before
                    // passing it to openSharedChannel. If the link is null, nothing in this branch
                    // sets the text.
                    val link = (message.attachment as STWLinkAttachment).link

                    link?.let { cleanLink ->
                        val stringLink = cleanLink.trim().replace(" ", "%20")

                        val spannable = EmojiSpanner.replaceWithEmojis(context, stringLink)
                        val clickableSpan = object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                val link = (message.attachment as STWLinkAttachment).link
                                link?.let {
                                    viewModel?.openSharedChannel(it)
                                }
                            }
                        }

                        if (stringLink.isNotEmpty()) {
                            // The span covers the whole link, so every character of it is
                            // clickable.
                            spannable.setSpan(
                                clickableSpan,
                                0,
                                stringLink.length,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }

                        movementMethod = LinkMovementMethod.getInstance()
                        text = spannable
                    }
                } else if (message.attachment is STWLinkAttachment && ((message.attachment as STWLinkAttachment).linkType == 3
                            || (message.attachment as STWLinkAttachment).linkType == 1
                            )
                ) {
                    // Link types 3 and 1 ask the view model for the links found in the body. A
                    // null viewModel or any result other than Success falls back to the plain
                    // emoji body.
                    val charSequence = viewModel?.getConferenceLinkFromText(body)

                    if (charSequence is ApiResult.Success<List<String>>) {
                        val spannable = EmojiSpanner.replaceWithEmojis(context, body)

                        charSequence.data?.forEach { link ->
                            val lastIndex = link.length

                            // indexOf finds only the first occurrence, so a link that repeats in
                            // the body is clickable only at its first place. lastIndex holds the
                            // link length: a link of length 10 found at 5 gets the span 5 to 15.
                            val firstIndex = body.indexOf(link)
                            val clickableSpan = object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    viewModel?.startConference(link)
                                }
                            }

                            // The span covers the whole link; a link not found in the body gets
                            // no span.
                            if (firstIndex >= 0) {
                                spannable.setSpan(clickableSpan, firstIndex, firstIndex + lastIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            }
                            // Each loop pass sets the same spannable and movement method. An empty
                            // link list leaves both as they were.
                            movementMethod = LinkMovementMethod.getInstance()
                            text = spannable
                        }
                    } else {
                        text = EmojiSpanner.replaceWithEmojis(context, body)
                    }
                } else {
                    // Logs at info level, then shows the emoji body using
                    // LinkTrackingMovementMethod instead of LinkMovementMethod.
                    STWLoggerHelper.LOGGER.i(
                        Pair.create(
                            CLASS_NAME,
                            "setBody"
                        ), TAG,
                        "else"
                    )
                    val handledBody = EmojiSpanner.replaceWithEmojis(context, body)

                    movementMethod =
                        LinkTrackingMovementMethod(context, viewModel)
                    text = handledBody
                }

                // Runs after every non-empty-body branch, including the truncated one, so the
                // highlight works on whatever text was just set. It is skipped when the search
                // text or the shown text is blank.
                if (searchContent != null && !searchContent.isBlank() && !text.toString().isBlank()
                ) {
                    BitmapUtils.highlightText(
                        this,
                        searchContent,
                        ContextCompat.getColor(context, 2131100393),
                        8
                    )
                }
            }
        }
    }

}

/**
 * Builds the text from the attachment. With a non-empty meetingRoomType, the result is the message
 * body plus a newline (nothing if the body is null), then the formatted string with the mapped
 * room type, then a newline. Without one, the body is left out and the formatted string takes a
 * fixed string argument. For example, body "Standup" with room type R gives "Standup\n" +
 * formatted(R) + "\n", followed by the location.
 */
private fun setCalendarLinkEvent(message: STWMGMMessage, textView: CustomFontTextView, viewModel: MessageActivityViewModel?, context: Context){
    val body = if (message.attachment is STWCalendarAttachment) {
        val roomType = (message.attachment as STWCalendarAttachment).meetingRoomType
        if (roomType != null && roomType.isNotEmpty()) {
            val type = mapMeetingRoomTypeToStringResource(context, roomType)
            (message.body?.plus("\n") ?: "") + context.resources.getString(2132018159, type) + "\n"
        } else
            "" + context.resources.getString(
                2132018159,
                context.getString(2132018157)
            ) + "\n"
    } else ""

    // Both callers pass only messages whose attachment is an STWCalendarAttachment, so this cast
    // holds for them.
    val location1 = (message.attachment as STWCalendarAttachment).location
    // If the attachment has no location, nothing is appended.
    val location = body + (location1 ?: "")
    textView.visibility = View.VISIBLE
    // Link detection and span placement follow the same rules as the conference-link branch in
    // setBody, but run over the built text including the location.
    val charSequence = viewModel?.getConferenceLinkFromText(location)

    if (charSequence is ApiResult.Success<List<String>>) {
        val spannable = EmojiSpanner.replaceWithEmojis(context, location)

        charSequence.data?.forEach { link ->
            val lastIndex = link.length

            val firstIndex = location.indexOf(link)
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    viewModel?.startConference(link)
                }
            }

            // Same span rule as in setBody: the range covers the whole link, and a link missing
            // from the text gets no span.
            if (firstIndex >= 0) {
                spannable.setSpan(clickableSpan, firstIndex, firstIndex + lastIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.text = spannable
        }
    } else {
        textView.text = EmojiSpanner.replaceWithEmojis(context, location)
    }
}

/**
 * Despite the name, this sets isChecked. For an STWMGMMessage, a selected row stays checked unless
 * its attachment status is 7, and a missing attachment or null status counts as checked. For
 * example, isSelected true with attachment status 7 gives unchecked. Other message types use
 * isSelected as it is.
 */
@BindingAdapter("app:messageSelection", "app:msg")
fun AppCompatCheckBox.setBackground(isSelected: Boolean, msg: STWBaseMessage) {
    var selected = isSelected
    if (msg is STWMGMMessage) {
        if (isSelected) {
            msg.attachment?.status?.let { attachmentStatus ->
                selected = attachmentStatus != 7
            } ?: run {
                selected = true
            }
        } else {
            selected = false
        }
    }
    isChecked = selected
}

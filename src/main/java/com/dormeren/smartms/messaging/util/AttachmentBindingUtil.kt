/*
 * Renders message attachments through data-binding adapters: transfer labels and progress,
 * thumbnails and placeholder icons, titles and subtitles, audio and voicemail players, loudspeaker
 * toggles, and the "not available" state of removed attachments. Each adapter first resets the
 * parts of the view it owns and then branches on the attachment subtype and its integer status,
 * type or linkType. The title adapter needs a fixed order: initTitleStyle restores the base style
 * before any branch applies setVideoConferenceTitleStyle, handleLocationAttachmentColor or its own
 * bold styling. The thumbnail adapter hands status 6 attachments to the image "not available"
 * adapter. The loudspeaker paths refresh their icon from the messaging manager's voice-message
 * audio setting after each view-model click.
 */
package com.dormeren.smartms.messaging.util

import app.resources.ColorResolver
import app.res.DrawableLoader
import coil.dispose
import app.config3.loadImageOrDrawable
import app.config3.loadImageWithPlaceholder
import app.config3.loadPreviewImage
import app.attachment5.PlaybackStateListener
import app.process.util.ProcessQueryHelper
import app.util.DateUtils2
import app.util.FileUtil
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager
import com.dormeren.smartms.lib.core.api_ktx.messages.STWAttachmentApi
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
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWEmergencyMgmMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel
import com.dormeren.smartms.ui.view.attachment.AudioPlayerView
import com.dormeren.smartms.ui.view.attachment.VoicemailPlayerView
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.BindingAdapter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.DecimalFormat
import java.util.Date

private const val CLASS_NAME = "AttachmentBindingUtil"
/**
 * Removed from the front of a channel link before the channel name is taken from its path segments
 * in setAttachmentTitle.
 */
private const val SHARE_CHANNEL_PREFIX = "sharechannel/"
private const val TAG = "Attachment"


/**
 * Sets the size label and the leading transfer icon. Link and location attachments are hidden with
 * a fixed string and no icon. For other attachments the status picks visibility and whether
 * setTransactionText supplies the text, and transferType 1 versus any other value picks the icon.
 * A null attachment leaves the view untouched. A status outside the listed ones keeps the text and
 * visibility from the previous bind.
 */
@BindingAdapter("app:setAttachmentDownloadUpload")
fun CustomFontTextView.setAttachmentDownloadOrUpload(attachment: STWBaseAttachment?) {
    // Stays null for statuses 5, 6, 7 and any unlisted status, so the compound drawable set on an
    // earlier bind is kept in those cases.
    var imageViewDrawable: Drawable? = null
    attachment?.let {
        // The early return keeps the status switch below from making the label visible again for
        // these two attachment types.
        if ((it is STWLinkAttachment) or (it is STWLocationAttachment)) {
            visibility = View.INVISIBLE
            text = context.getString(2132017613)
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            return
        }
        when (it.status) {
            5 -> {
                visibility = View.INVISIBLE
            }
            // Statuses 8/0, 4 and 1–3 differ only in the icon used for transferType 1; any other
            // transferType falls back to the matching "unavailable" download or upload icon.
            8, 0 -> {
                text = setTransactionText(context, it)
                visibility = View.VISIBLE
                if (it.transferType == 1) {
                    imageViewDrawable = DrawableLoader.getDrawable(context, R.drawable.download_available)
                } else {
                    imageViewDrawable =
                        DrawableLoader.getDrawable(context, R.drawable.download_unavailable)
                }
            }
            4 -> {
                text = setTransactionText(context, it)
                visibility = View.VISIBLE
                if (it.transferType == 1) {
                    imageViewDrawable = DrawableLoader.getDrawable(context, 2131231203)
                } else {
                    imageViewDrawable =
                        DrawableLoader.getDrawable(context, R.drawable.download_unavailable)
                }
            }
            6, 7 -> {
                visibility = View.INVISIBLE
            }
            2, 3, 1 -> {
                text = setTransactionText(context, it)
                visibility = View.VISIBLE
                if (it.transferType == 1) {
                    imageViewDrawable = DrawableLoader.getDrawable(context, 2131231202)
                } else {
                    imageViewDrawable =
                        DrawableLoader.getDrawable(context, R.drawable.upload_unavailable)
                }
            }
        }
        // The relative variant puts the icon on the start edge, so it moves to the right in
        // right-to-left layouts.
        imageViewDrawable?.let {
            setCompoundDrawablesRelativeWithIntrinsicBounds(it, null, null, null)
        }
    }
}

@BindingAdapter("app:setAttachmentImage", "app:viewModel")
fun AppCompatImageView.setAttachmentImage(
    attachment: STWBaseAttachment?,
    viewModel: MessageActivityViewModel
) {
    // Cancels any pending Coil request on this view, so an image requested by an earlier bind
    // cannot arrive later and replace the one chosen here.
    dispose()
    setBackgroundColor(Color.TRANSPARENT)
    visibility = View.VISIBLE
    attachment?.also {
        when (it) {
            is STWImageAttachment -> {
                // At status 5 the full uri is used. Otherwise transferType 0 still uses the full
                // uri and other transfer types use the thumbnail; for example, status 2 with
                // transferType 0 loads it.uri.
                val thumbnailUri: Uri? = when (it.status) {
                    5 -> it.uri
                    else -> {
                        if (it.transferType == 0) it.uri else it.thumbnailUri
                    }
                }
                loadImageOrDrawable(thumbnailUri, R.drawable.action_image)
            }
            is STWVideoAttachment -> {
                // At status 5 the larger thumbnail is preferred, with thumbnailUri as the fallback
                // when bigThumbnailUri is null.
                val thumbnailUri: Uri? = when (it.status) {
                    5 ->
                        it.bigThumbnailUri ?: it.thumbnailUri
                    else -> {
                        it.thumbnailUri
                    }
                }
                loadImageOrDrawable(thumbnailUri, R.drawable.action_video)
            }
            is STWAudioAttachment, is STWAudioClipAttachment -> {
                setBackgroundResource(R.drawable.audio_background)
                setImageResource(R.drawable.audioplayer_audio)
            }
            is STWLocationAttachment -> {
                // Without a thumbnail, a new thumbnail download is requested through the
                // attachment manager and no image is set in this pass.
                if (it.thumbnailUri == null) {
                    STWAttachmentManager.getInstance().retryDownloadAttachmentThumbnail(context, it.attachmentId.toString(), null)
                } else {
                    loadImageOrDrawable(it.thumbnailUri, R.drawable.action_image)
                }
            }
            is STWContactAttachment -> {
                if ((it as STWContactAttachment).photoUri != null) {
                    loadImageWithPlaceholder(it.photoUri, R.drawable.contact_avatar)
                } else {
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    setBackgroundResource(R.drawable.audio_background)
                    setImageResource(R.drawable.contact_avatar)
                }
            }
            is STWCalendarAttachment -> {
                setBackgroundResource(R.drawable.audio_background)
                setImageResource(R.drawable.calendar_avatar)
            }
            is STWSettingAttachment -> {
                setBackgroundResource(R.drawable.audio_background)
                setImageResource(R.drawable.settings_avatar)

            }
            is STWFileAttachment -> {
                setBackgroundResource(R.drawable.audio_background)
                setImageResource(R.drawable.action_file)
                // The generic file icon is set first and is replaced only when the mime type is a
                // key of iconFilekeyMap with a non-null icon; otherwise the generic icon stays.
                AttachmentUtilKt.iconFilekeyMap.takeIf { map -> it.mimeType in map.keys }?.let { map ->
                    map[it.mimeType]?.let { icon ->
                        setImageResource(icon)
                    }
                }
            }
            is STWGifAttachment -> {
                // The thumbnail load is always issued; at status 5 a preview load from the full
                // uri is issued after it.
                loadImageOrDrawable(it.thumbnailUri, R.drawable.action_image)
                if (it.status == 5) {
                    loadPreviewImage(it.uri)
                }
            }
            is STWLinkAttachment -> {
                // Link types 1, 2 and 3 hide the image; other link types draw only when linkStatus
                // is 1, and any other linkStatus leaves the view visible and transparent.
                when (it.linkType) {
                    1, 2, 3 -> {
                        visibility = View.GONE
                    }
                    else -> {
                        if (it.linkStatus == 1) {
                            setBackgroundResource(R.drawable.audio_background)
                            // Takes the loader path when a thumbnail uri exists or
                            // extraThumbnailUrl is null or blank; only a null thumbnailUri
                            // together with a non-blank extraThumbnailUrl falls through to the
                            // static link icon. On the loader path the background set just above
                            // is replaced by transparent.
                            if (it.thumbnailUri != null || it.extraThumbnailUrl.isNullOrBlank()) {
                                setBackgroundColor(Color.TRANSPARENT)
                                loadImageWithPlaceholder(
                                    it.thumbnailUri,
                                    R.drawable.action_link
                                )
                            } else {
                                setImageResource(R.drawable.action_link)
                            }

                        }
                    }
                }
            }
        }
    }
}


/**
 * Shows a placeholder icon for an attachment that cannot be shown. It clears the image and
 * background first, so nothing from an earlier bind is left behind. A null attachment or type 12
 * hides the view. Every other type gets the no_attachment background, and types without an icon
 * below show that background alone. setThumbnailAttachmentImage also calls this for status 6.
 */
@BindingAdapter("app:setAttachmentNotAvailable")
fun AppCompatImageView.setAttachmentNotAvailable(attachment: STWBaseAttachment?) {
    STWLoggerHelper.LOGGER.d(
        Pair.create(CLASS_NAME, "setAttachmentNotAvailable"),
        TAG,
        "attachment =: $attachment status =: ${attachment?.type}"
    )
    setBackgroundColor(Color.TRANSPARENT)
    setImageDrawable(null)
    attachment?.let {
        when (it.type) {
            12 -> {
                visibility = View.GONE
            }
            else -> {
                visibility = View.VISIBLE
                setBackgroundResource(R.drawable.no_attachment)
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                when (it.type) {
                    10, 1 -> setImageResource(2131231465)
                    2 -> setImageResource(R.drawable.action_image_not_available)
                    3 -> setImageResource(R.drawable.audioplayer_audio)
                    7 -> setImageResource(R.drawable.calendar_avatar)
                    5 -> setImageResource(R.drawable.contact_avatar)
                    9 -> setImageResource(R.drawable.action_file)
                    17, 15 -> setImageResource(R.drawable.audioplayer_audio)
                    16 -> setImageResource(R.drawable.settings_avatar)
                    4 -> setImageResource(R.drawable.action_location_info)
                }
            }
        }
    } ?: run { visibility = View.GONE }
}

/**
 * Colors the bubble behind an unavailable attachment. For messageType 3, only emergency messages
 * are colored and the function then returns, so a non-emergency messageType 3 keeps its current
 * background. A null message or any other type gets the sent or received bubble chosen by isSent.
 */
@BindingAdapter("app:setAttachmentNotAvailableBackground", "app:isSent")
fun RelativeLayout.setAttachmentNotAvailableBackground(
    message: STWMGMMessage?,
    isSent: Boolean
) {
    STWLoggerHelper.LOGGER.d(
        Pair.create(CLASS_NAME, "setAttachmentNotAvailable"),
        TAG,
        "attachment =: $message status =: ${message?.messageType}"
    )
    if (message != null && message.messageType == 3) {
        if (message is STWEmergencyMgmMessage) {
            // The first matching case wins and sub-types are checked before levels. For example,
            // emergencySubType 1 with emergencyLevel 3 gets fleet_public_transport, not
            // fleet_return_to_base. A message that matches no case keeps its background.
            when {
                message.emergencySubType == 4 -> setBackgroundColor(
                    context.getColor(R.color.fleet_avg_speed)
                )
                message.emergencySubType == 1 -> setBackgroundColor(
                    context.getColor(R.color.fleet_public_transport)
                )
                message.emergencyLevel == 1 || message.emergencyLevel == 4 -> setBackgroundColor(
                    context.getColor(R.color.fleet_public_transport)
                )
                message.emergencyLevel == 3 -> setBackgroundColor(
                    context.getColor(R.color.fleet_return_to_base)
                )
                message.emergencyLevel == 2 -> setBackgroundColor(
                    context.getColor(R.color.fleet_recovery)
                )
            }
        }
        return
    }
    if (isSent) {
        setBackgroundResource(R.drawable.gem_emergency_message_bubble)
    } else {
        setBackgroundResource(R.drawable.gem_emergency_message_received_bubble)
    }
}

@BindingAdapter("app:setAttachmentSubTitle")
fun CustomFontTextView.setAttachmentSubTitle(attachment: STWBaseAttachment?) {
    // This local variable hides the view's text property, so the assignment at the end has to
    // write this.text.
    var text: CharSequence? = null
    when (attachment) {
        is STWContactAttachment -> {
            text = attachment.company
        }
        is STWCalendarAttachment -> {
            // Video conferences show the description plus the conference label, meeting rooms show
            // only the label, and other events show the formatted start date and time.
            val eventTimeStamp = Date(attachment.startDatetimeStamp)
            text = if (attachment.isVideoConference) {
                "${attachment.description}\n${context.resources.getString(R.string.meetroom_video_conference_type_calendar)}"
            } else if (attachment.isMeetingRoom) {
                context.resources.getString(R.string.meetroom_video_conference_type_calendar)
            } else {
                DateUtils2.formatDateTime(context, eventTimeStamp, true)
            }

        }
        is STWSettingAttachment -> {
            text = attachment.size?.let { FileUtil.formatFileSize(it) }
        }
        is STWFileAttachment -> {
            text = attachment.size?.let { FileUtil.formatFileSize(it) }
        }
        is STWLinkAttachment -> {
            (layoutParams as RelativeLayout.LayoutParams).removeRule(RelativeLayout.START_OF)
            // Assigning layoutParams calls setLayoutParams, which requests a new layout so the
            // removed rule takes effect.
            layoutParams = layoutParams

            when (attachment.linkType) {
                1 -> {
                    text =
                        "${attachment.description}\n${context.resources.getString(2132018153)}"
                }
                // With no meeting room type, the invitation label and the description are shown;
                // otherwise the waiting-room string is formatted with the mapped type label.
                3 -> {
                    text =
                        if (attachment.meetingRoomType.isNullOrEmpty()) "${context.resources.getString(
                            R.string.meetroom_video_conference_type_invitation)}\n${attachment.description}"
                        else {
                            // The one-element array is spread into getString's vararg. An
                            // unrecognised type maps to an empty string, which is then formatted
                            // in.
                            val array = arrayOf("")
                            array[0] =
                                mapMeetingRoomTypeToStringResource(context, attachment.meetingRoomType)
                            context.getString(R.string.meetroom_video_conference_type_waiting_room_info,
                                *array)
                        }

                }
                else -> {
                    text = attachment.description
                }
            }
        }
        else -> {
            // Other attachment types get an empty subtitle, which hides the view below.
            text = ""
        }
    }

    // An empty or null subtitle only hides the view and keeps its previous text, so an INVISIBLE
    // view may still hold old text.
    if (text.isNullOrEmpty()) {
        visibility = View.INVISIBLE
    } else {
        visibility = View.VISIBLE
        this.text = text
    }
}

/**
 * With requireAll set to false, data binding can call this when only some attributes are set;
 * missing Int attributes arrive as 0, which handleLocationAttachmentColor treats as a black title.
 */
@BindingAdapter(value = ["app:setAttachmentTitle", "app:emergencyType", "app:emergencyLevel"], requireAll = false)
fun CustomFontTextView.setAttachmentTitle(
    attachment: STWBaseAttachment?,
    emergencyType: Int,
    emergencyLevel: Int
) {
    //reset color
    initTitleStyle(context, this)
    // Starts empty, so attachment types without a branch below (for example images, video and
    // GIFs) end up hidden.
    var text: String? = ""
    when (attachment) {
        is STWLocationAttachment -> {
            text = attachment.address ?: ""
            // A non-null locations list replaces the address. More than one entry uses the plural
            // live-location title with the count, and zero or one entry uses the singular string;
            // for example, three locations format "3" into gem_live_location_title.
            attachment.locationsList?.let {
                if (it.size > 1) {
                    text = context.getString(R.string.gem_live_location_title , it.size.toString())
                }else{
                    text = context.getString(R.string.gem_live_location , it.size.toString())
                }
            }
            // Runs after initTitleStyle, so the emergency color replaces the default black.
            handleLocationAttachmentColor(emergencyType, emergencyLevel, this)
        }
        is STWContactAttachment -> {
            text = attachment.name
        }
        is STWCalendarAttachment -> {
            if (attachment.isVideoConference) {
                setVideoConferenceTitleStyle(context, this)
                val eventTimeStamp = Date(attachment.startDatetimeStamp)
                val endDatetimeStamp = Date(attachment.endDateTimeStamp)
                val dateFormated: String = DateUtils2.formatDateRange(context,eventTimeStamp,endDatetimeStamp)
                // Builds three lines: the conference title label, the start–end date range, and
                // the event title.
                text = "${
                    context.getString(R.string.meetroom_video_conference_title,
                        context.getString(R.string.meetroom_video_conference_type_video_conf))
                }\n$dateFormated\n${attachment.title}"
            } else if (attachment.isMeetingRoom) {
                setVideoConferenceTitleStyle(context, this)
                val eventTimeStamp = Date(attachment.startDatetimeStamp)
                val endDatetimeStamp = Date(attachment.endDateTimeStamp)
                val dateFormated: String = DateUtils2.formatDateRange(context, eventTimeStamp, endDatetimeStamp)
                // When meetingRoomType is null or empty, a generic waiting-room line is used;
                // otherwise the mapped room label is formatted into the title string.
                text = if (attachment.meetingRoomType.isNullOrEmpty()) {
                    "${context.getString(R.string.meetroom_video_conference_waiting_room_info)}\n${dateFormated}\n${attachment.title}"
                } else {
                    val array = arrayOf("")
                    array[0] = mapMeetingRoomTypeToStringResource(context, attachment.meetingRoomType)
                    "${context.getString(R.string.meetroom_video_conference_title,*array)}\n$dateFormated\n${attachment.title}"
                }
            } else {
                text = attachment.title
            }
        }
        is STWSettingAttachment -> {
            // An empty or null settings title leaves the text empty and so hides the view. A
            // non-empty title passes through MessageUtil.fixSettingsFileNAme.
            attachment.title?.let {
                if (it.isNotEmpty() && it.length > 0) {
                    text = MessageUtil.fixSettingsFileNAme(context, it)
                }
            }
        }
        is STWFileAttachment -> {
            text = attachment.fileName
        }
        is STWLinkAttachment -> {
            STWLoggerHelper.LOGGER.d(
                Pair.create(CLASS_NAME, "setAttachmentTitle"),
                TAG,
                "title =: ${attachment.title}" + "linkType =: ${attachment.linkType}"
            )
            // Entered when the title is blank, or always for linkType 2. Channel links build their
            // own title from the link even when a title exists.
            if (attachment.title.isNullOrBlank() || attachment.linkType == 2) {
                if (attachment.linkType == 2) {
                    var link: String? = attachment.link
                    // substringAfter with the link itself as the fallback leaves a link without
                    // the prefix unchanged. For example, "sharechannel/x/y/z/General" becomes
                    // "x/y/z/General".
                    link = link?.let { it.substringAfter(SHARE_CHANNEL_PREFIX, it) }
                    var channelName: String?
                    // Takes everything after the third path segment as the channel name
                    val pattern = "(?:[^/]+/){3}(.+)".toPattern()
                    val matcher = pattern.matcher(link.orEmpty())
                    // For "x/y/z/General", group 1 is "General". The greedy group keeps later
                    // slashes, so "x/y/z/a/b" gives "a/b". Fewer than three segments before the
                    // rest gives no match and the reference is used instead.
                    channelName = if (matcher.find()) matcher.group(1) else null
                    if (channelName == null) {
                        channelName = attachment.reference
                    }

                    STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "setAttachmentTitle"), TAG, "channelName =: $channelName")


                    if (channelName != null) {
                        // Black bold is applied only when a channel name was found; otherwise the
                        // raw link keeps the base style from initTitleStyle.
                        setTextColor(Color.BLACK)
                        setTypeface(null, Typeface.BOLD)
                        text =
                            context.resources.getString(R.string.permalink_generated, channelName)
                        if (text == null) {
                            text = attachment.link
                        }
                    } else {
                        text = attachment.link
                    }
                } else if (attachment.linkType == 1) {
                    setVideoConferenceTitleStyle(context, this)
                    text = "${context.getString(2132019323)}\n${attachment.title}"
                } else if (attachment.linkType == 3) {
                    setVideoConferenceTitleStyle(context, this)
                    val meetingRoomType = mapMeetingRoomTypeToStringResource(context, attachment.meetingRoomType)
                    // An unrecognised or missing meeting room type maps to an empty string, which
                    // falls back to the invitation label plus the description instead of the
                    // title.
                    text = if (meetingRoomType.isNotEmpty()) {
                        "${context.resources.getString(2132018149, meetingRoomType)}\n${attachment.title}"
                    } else {
                        "${context.resources.getString(R.string.meetroom_video_conference_type_invitation)}\n${attachment.description}"
                    }
                } else {
                    text = attachment.link
                }
            } else {
                // Reached when a non-blank title exists and linkType is not 2. Types 1 and 3
                // prefix a styled label line, and other types show the title alone.
                when (attachment.linkType) {
                    1 -> {
                        setVideoConferenceTitleStyle(context, this)
                        text =
                            "${
                                context.getString(2132018149,
                                    context.getString(R.string.meetroom_video_conference_type_video_conf))
                            }\n${attachment.title}"
                    }
                    3 -> {
                        setVideoConferenceTitleStyle(context, this)
                        val meetingRoomType = mapMeetingRoomTypeToStringResource(context, attachment.meetingRoomType)
                        text = if (meetingRoomType.isNotEmpty()) {
                            "${context.getString(2132018149, meetingRoomType)}\n${attachment.title}"
                        } else {
                            "${context.resources.getString(R.string.meetroom_video_conference_type_invitation)}\n${attachment.description}"
                        }

                    }
                    else -> {
                        text = attachment.title
                    }
                }
            }
        }
    }

    // As with the subtitle, an empty result only hides the view and keeps its previous text.
    if (text.isNullOrEmpty()) {
        visibility = View.INVISIBLE
    } else {
        visibility = View.VISIBLE
        this.text = text
    }
}
/**
 * Applies the conference look on top of initTitleStyle: a themed color, 14sp, bold added to the
 * current typeface family, and 10 extra pixels between lines with a multiplier of 1. Callers must
 * run it after initTitleStyle or the base style would undo it.
 */
fun setVideoConferenceTitleStyle(context: Context, textView: CustomFontTextView) {
    textView.setTextColor(ColorResolver.getColor(context, 2131099697))
    textView.setTextSize(14f) // 14sp
    textView.setTypeface(textView.typeface, Typeface.BOLD)
    textView.setLineSpacing(10f, 1f)
}

/**
 * To handle color of attachment that might be integrated with emergency message
 */
private fun handleLocationAttachmentColor(emergencyType: Int, emergencyLevel: Int, textView: CustomFontTextView) {
    when (emergencyType) {
        1 ->  {
            textView.setTextColor(Color.WHITE)
        }
        2, 3 -> {
            when (emergencyLevel) {
                1, 2 -> textView.setTextColor(
                    Color.WHITE
                )
                3 -> textView.setTextColor(Color.BLACK)
                4 -> textView.setTextColor(Color.WHITE)
            }
        }
        4 ->  {
            textView.setTextColor(Color.WHITE)
        }
        else -> {
            textView.setTextColor(Color.BLACK)
        }
    }
}

@BindingAdapter(
    value = ["app:setAudioPlayerView", "app:viewModel", "app:boxType", "app:messageId", "app:audioCLipLoudSpeakerVisibility"],
    requireAll = false
)
fun AudioPlayerView.setAudioPlayerView(
    attachment: STWBaseAttachment?,
    viewModel: MessageActivityViewModel,
    boxType: Int,
    messageId: Int = 0,
    audioClipLoudSpeaker: View? = null
) {
    // Dispatchers.Default is assigned here; the listener below only uses the Main scope.
    val viewModelScopeDefault: CoroutineDispatcher = Dispatchers.Default
    // A new Main-dispatcher scope is made on each bind. The listener callbacks post their view
    // changes through it, so those changes run on the main thread whichever thread calls the
    // listener.
    val uiScopeDefault = CoroutineScope(Dispatchers.Main)
    attachment?.let {
        when (it) {
            is STWAudioClipAttachment -> {
                // Audio clips are always visible; their status only decides whether the controls
                // are enabled and whether the clip is loaded and handed to the view model.
                visibility = View.VISIBLE
                when (it.status) {
                    5 -> {
                        playButton.isEnabled = true
                        playProgress.isEnabled = true
                        setAttachment(
                            it,
                            it.uri,
                            false
                        )
                        viewModel.handleAudioPlayView(
                            context,
                            this,
                            it, messageId
                        )
                    }
                    else -> {
                        playButton.isEnabled = false
                        playProgress.isEnabled = false
                    }
                }
                // Installed on every bind, so it replaces the listener from an earlier bind of the
                // same view.
                setOnPlayerStateChangedListener(object :
                    PlaybackStateListener {
                    // Shows the loudspeaker view and switches to the played color on the main
                    // thread, then marks the attachment as played through the API outside the
                    // coroutine, on whichever thread delivers onStart.
                    override fun onStart(needChangeActivityVolumeControlStream: Boolean) {
                        uiScopeDefault.launch {
                            audioClipLoudSpeaker?.visibility = View.VISIBLE
                            this@setAudioPlayerView.setAudioPlayColor(
                                ProcessQueryHelper.resolveThemeColor(
                                    this@setAudioPlayerView.context,
                                    R.attr.colorControlNormal,
                                    R.color.black
                                )
                            )
                        }

                        (attachment as STWAudioClipAttachment).attachmentId?.let {
                            // The attachment id is converted to Int for the API; a null id skips
                            // the update.
                            STWAttachmentApi.updateAudioAttachmentAsPlayed(
                                this@setAudioPlayerView.context,
                                it.toInt()
                            )
                        }
                    }

                    override fun onStop(needChangeActivityVolumeControlStream: Boolean) {
                        uiScopeDefault.launch {
                            audioClipLoudSpeaker?.visibility = View.GONE
                        }
                    }
                })
                // boxType 1 always uses the themed color; otherwise a clip that has not been
                // played gets unread_color until it is played.
                if (it.wasPlayed || boxType == 1) {
                    setAudioPlayColor(
                        ProcessQueryHelper.resolveThemeColor(
                            context,
                            R.attr.colorControlNormal,
                            R.color.black
                        )
                    )
                } else {
                    setAudioPlayColor(
                        context.resources.getColor(R.color.unread_color)
                    )
                }
            }
            is STWAudioAttachment -> {
                // Plain audio attachments are shown only at status 5, but setAttachment and the
                // view-model registration run for every status.
                when (it.status) {
                    5 -> {
                        visibility = View.VISIBLE
                    }
                    else -> {
                        visibility = View.GONE
                    }
                }
                setAttachment(
                    it,
                    it.uri,
                    false
                )
                viewModel.handleAudioPlayView(
                    context,
                    this,
                    it
                )

            }
        }
    }
}

/** The click on the loud speaker icon: plays through the view model, then shows the new output. */
fun handleSpeakerClick(
    viewModel: MessageActivityViewModel,
    view: AppCompatImageView,
    attachment: STWBaseAttachment,
    boxType: Int,
    clicked: View?
) {
    // The icon refresh follows the view-model call, so it reads the voice-message audio setting
    // after that call has run.
    viewModel.onAttachmentClick(view.context, attachment, boxType)
    updateSpeakerIcon(view.context, view)
}

/**
 * Sets the speaker icon from the current audio setting and installs a click listener with the same
 * click-then-refresh order as handleSpeakerClick; each bind replaces the previous listener.
 */
@BindingAdapter(value = ["app:setLoudSpeakerStatus", "app:messageBoxType", "app:viewModel"])
fun AppCompatImageView.setLoudSpeakerStatus(
    attachment: STWBaseAttachment,
    boxType: Int,
    viewModel: MessageActivityViewModel
) {
    updateSpeakerIcon(context, this)
    setOnClickListener {
        viewModel.onAttachmentClick(context, attachment, boxType)
        updateSpeakerIcon(context, this)
    }
}

/**
 * Shows transfer progress for statuses 1–3 and hides the bar for the other listed statuses. A null
 * attachment or an unlisted status leaves the bar as it was.
 */
@BindingAdapter("app:setProgressBar", "app:setProgressValue", "app:setTotalValue")
fun ProgressBar.setProgressBar(attachment: STWBaseAttachment?, progressValue: Int, total: Int) {
    attachment?.let {
        when (it.status) {
            5, 4, 7, 6, 0, 8 -> {
                visibility = View.GONE
            }
            2, 3, 1 -> {
                visibility = View.VISIBLE
                // max is set before progress because ProgressBar clamps progress to its current
                // range. For example, with an old max of 100, total 200 and value 150, setting
                // progress first would store 100.
                max = total
                progress = progressValue
            }
        }
    }
}

/**
 * Chooses the small thumbnail for an attachment. It cancels pending loads and clears the image and
 * background, then hides the view for null. For status 6, links are hidden and everything else
 * goes through the image "not available" adapter. Other statuses are drawn by subtype, and a
 * subtype with no branch is left visible with an empty image.
 */
@BindingAdapter("app:setThumbnailAttachmentImage")
fun AppCompatImageView.setThumbnailAttachmentImage(attachment: STWBaseAttachment?) {
    dispose()
    setBackgroundColor(Color.TRANSPARENT)
    setImageDrawable(null)
    if (attachment == null) {
        visibility = View.GONE
        return
    }
    if (attachment.status == 6) {
        if (attachment is STWLinkAttachment) {
            visibility = View.GONE
            return
        }
        setAttachmentNotAvailable(attachment)
        return
    }
    visibility = View.VISIBLE
    when (attachment) {
        is STWAudioAttachment -> {
            setBackgroundResource(R.drawable.audio_background)
            setImageResource(R.drawable.audioplayer_audio)
        }
        is STWCalendarAttachment -> {
            setImageResource(R.drawable.calendar_avatar)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setBackgroundResource(R.drawable.audio_background)
        }
        is STWContactAttachment -> {
            if (attachment.photoUri != null) {
                loadImageWithPlaceholder(attachment.photoUri, R.drawable.contact_avatar)
            } else {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                setBackgroundResource(R.drawable.audio_background)
                setImageResource(R.drawable.contact_avatar)
            }
        }
        is STWFileAttachment -> {
            setBackgroundResource(R.drawable.audio_background)
            // A mime type that is a key but maps to null leaves the image empty, because it was
            // cleared at the start.
            if (AttachmentUtilKt.iconFilekeyMap.containsKey(attachment.mimeType)) {
                AttachmentUtilKt.iconFilekeyMap[attachment.mimeType]?.let {
                    setImageResource(it)
                }
            } else {
                setImageResource(R.drawable.action_file)
            }
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
        is STWGifAttachment -> {
            loadImageWithPlaceholder(attachment.thumbnailUri, R.drawable.action_image)
            scaleType = ImageView.ScaleType.CENTER_CROP
            setBackgroundColor(Color.TRANSPARENT)
        }
        is STWImageAttachment -> {
            loadImageWithPlaceholder(attachment.thumbnailUri, R.drawable.action_image)
            scaleType = ImageView.ScaleType.CENTER_CROP
            setBackgroundColor(Color.TRANSPARENT)
        }
        is STWLinkAttachment -> {
            // Link types 2 and 3 are always hidden here. Other links show a loaded thumbnail when
            // linkStatus is 1 and a uri exists, else the link icon at status 5, else nothing.
            if (attachment.linkType != 2 && attachment.linkType != 3) {
                if (attachment.linkStatus == 1 && attachment.thumbnailUri != null) {
                    loadImageWithPlaceholder(attachment.thumbnailUri, R.drawable.action_image)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setBackgroundColor(Color.TRANSPARENT)
                } else if (attachment.status == 5) {
                    setImageResource(R.drawable.action_link)
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    setBackgroundResource(R.drawable.audio_background)
                } else {
                    visibility = View.GONE
                }
            } else {
                visibility = View.GONE
            }
        }
        is STWLocationAttachment -> {
            // Address-type locations use a static icon. Others load the map thumbnail and show
            // that same icon as the placeholder.
            if (attachment.isAddressType) {
                setImageResource(2131231732)
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                setBackgroundResource(R.drawable.audio_background)
            } else {
                loadImageWithPlaceholder(attachment.thumbnailUri, 2131231732)
                scaleType = ImageView.ScaleType.CENTER_CROP
                setBackgroundColor(Color.TRANSPARENT)
            }
        }
        is STWSettingAttachment -> {
            setImageResource(R.drawable.settings_avatar)
            setBackgroundResource(R.drawable.audio_background)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
        is STWVideoAttachment -> {
            loadImageWithPlaceholder(attachment.thumbnailUri, 2131231707)
            scaleType = ImageView.ScaleType.CENTER_CROP
            setBackgroundColor(Color.TRANSPARENT)
        }
    }
}

/**
 * Update speaker icon
 */
fun updateSpeakerIcon(context: Context, view: AppCompatImageView) {
    // Value 0 shows the speaker-off icon and 1 the speaker-on icon; any other value leaves the
    // current icon.
    val audioStream =
        STWMessagingManager.getInstance().getVoiceMessageAudioSettings(context)
    when (audioStream) {
        0 -> view.setImageResource(R.drawable.audio_speaker_off)
        1 -> view.setImageResource(R.drawable.audio_speaker_on)
    }
}

/**
 * Binds voicemail attachments only; any other subtype leaves the view unchanged. Status 5 enables
 * the controls, loads the attachment and registers the view with the view model, while other
 * statuses only disable the controls. The themed play color is applied for every status.
 */
@BindingAdapter(value = ["app:setVoicemailAudioPlayerView", "app:viewModel", "app:messageId"], requireAll = false)
fun VoicemailPlayerView.setVoicemailAudioPlayerView(
    attachment: STWBaseAttachment, viewModel: MessageActivityViewModel, messageId: Int = 0
) {
    attachment?.let {
        if (attachment is STWVoiceMailAttachment) {
            visibility = View.VISIBLE
            when (it.status) {
                5 -> {
                    binding?.imageView?.isEnabled = true
                    binding?.seekBar?.isEnabled = true
                    setAttachment(attachment, false)
                    viewModel.handleVoiceMailPlayView(this)
                }
                else -> {
                    binding?.imageView?.isEnabled = false
                    binding?.seekBar?.isEnabled = false
                }
            }
            setVoiceMailPlayColor(
                ProcessQueryHelper.resolveThemeColor(
                    context,
                    R.attr.colorControlNormal,
                    R.color.black
                )
            )
        }
    }
}

/**
 * Shares its attribute name with the ImageView adapter above; data binding tells them apart by
 * view type. The text color depends on messageType 3, and the message text on removedReason: 2 and
 * 1 get their own strings, with 1 further split by isMyBusinessAllowed.
 */
@BindingAdapter("app:setAttachmentNotAvailable", "app:viewModel")
fun CustomFontTextView.setAttachmentNotAvailable(message: STWMGMMessage?, viewModel: MessageActivityViewModel) {
    STWLoggerHelper.LOGGER.d(
        Pair.create(CLASS_NAME, "setAttachmentNotAvailable"),
        TAG,
        "attachment =: ${message?.attachment} status =: ${message?.attachment?.removedReason}"
    )
    if (message != null && message.messageType == 3) {
        setTextColor(ColorResolver.getColor(context, 2131101225))
    } else {
        setTextColor(ColorResolver.getColor(context, 2131100141))
    }
    val attachment = message?.attachment
    val string = if (attachment?.removedReason == 2) {
        context.getString(2132017264)
    } else if (attachment != null && attachment.removedReason == 1) {
        if (viewModel.isMyBusinessAllowed.value) {
            context.getString(2132017266)
        } else {
            context.getString(2132017265)
        }
    } else {
        // Used for any other removedReason and also when the message or its attachment is null.
        context.getString(2132017254)
    }
    text = string
}

/**
 * Formats the attachment size for the transfer label. A size under 1 MB is shown in whole
 * kilobytes and a larger one in megabytes with exactly two decimals in the default locale. A null
 * size or one under 1024 bytes returns an empty string.
 */
fun setTransactionText(context: Context, attachment: STWBaseAttachment): String {
    var text = ""
    // Divides by 1048576. For example, 1572864 bytes gives 1.5, which formats as "1.50" into
    // size_mo.
    val sizeInMO = attachment.size?.toDouble()?.div(1024 * 1024)
    val formatter = DecimalFormat()
    formatter.maximumFractionDigits = 2
    formatter.minimumFractionDigits = 2
    // A sub-megabyte size truncates to 0 and takes the kilobyte path. For example, 512000 bytes
    // gives 500, while 1000 bytes gives 0 and leaves the text empty.
    if (sizeInMO?.toInt() == 0) {
        val sizeInKO = (attachment.size?.div(1024))?.toInt()
        if (sizeInKO != 0) {
            text = context.resources.getString(R.string.size_ko, sizeInKO.toString())
        }
    } else if (sizeInMO != null) {
        text = context.resources.getString(
            R.string.size_mo,
            formatter.format(sizeInMO)
        )
    }
    return text
}

/**
 * Maps the three known meeting room type strings to their labels. Null or any other value returns
 * an empty string, which callers check with isNotEmpty or format in as is.
 */
fun mapMeetingRoomTypeToStringResource(context: Context, meetingRoomType: String?): String {
    return when (meetingRoomType) {
        "organization-and-guests" -> context.resources.getString(R.string.meetroom_video_conference_type_meeting)
        "organization" -> context.resources.getString(R.string.meetroom_video_conference_type_organizations)
        "public" -> context.resources.getString(R.string.meetroom_video_conference_type_public)
        else -> ""
    }
}
/**
 * Restores black, 16sp and a non-bold face before each title bind. Typeface.create with NORMAL
 * removes bold left by setVideoConferenceTitleStyle or the channel-link styling from an earlier
 * bind.
 */
fun initTitleStyle(context: Context, textView: CustomFontTextView) {
    textView.setTextColor(ColorResolver.getColor(context, R.color.black))
    textView.setTextSize(16f) // 16sp
    textView.setTypeface(Typeface.create(textView.typeface, Typeface.NORMAL))
}

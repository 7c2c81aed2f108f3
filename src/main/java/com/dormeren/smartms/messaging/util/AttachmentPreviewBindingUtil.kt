/*
 * Binds attachment previews in data-binding layouts by matching each Attachment subtype, null
 * included, to an icon, thumbnail, layout, text or player setup. The ViewStub adapter picks which
 * preview layout to inflate, the image and text adapters fill the generic previews, and the two
 * player adapters configure audio clip and voicemail players and hand them to a
 * SendMessageContainerAction. The text and player adapters set visibility on every call, so a view
 * hidden by an earlier binding can show again.
 */
package com.dormeren.smartms.messaging.util

import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.R
import com.dormeren.smartms.messaging.view.SendMessageContainerAction
import com.dormeren.smartms.ui.view.attachment.AudioPlayerView
import com.dormeren.smartms.ui.view.attachment.VoicemailPlayerView
import android.view.View
import android.widget.ImageView
import android.view.ViewStub
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.databinding.BindingAdapter
import app.config3.loadImageOrDrawable
import app.config3.loadImageWithPlaceholder
import app.config3.loadPreviewImage
import app.theme.resolveThemeColor
import app.util.DateUtils2
import app.util.FileUtil
import java.util.Date

@BindingAdapter("app:setAttachmentPreviewImage")
fun AppCompatImageView.setAttachmentPreviewImage(attachment: Attachment?) {
    // Image, video and location load an image with a drawable fallback, GIF loads a preview from
    // its URI, and the other listed types show a fixed icon; null falls to the else branch and
    // shows the picture icon.
    when (attachment) {
        is Attachment.Image -> {
            loadImageOrDrawable(uri = attachment.uri, resourceId = R.drawable.ic_message_picture)
        }
        is Attachment.Video -> {
            loadImageOrDrawable(uri = attachment.thumbnailUri, resourceId = R.drawable.ic_scan_green)
        }
        is Attachment.Gif -> {
            loadPreviewImage(uri = attachment.uri)
        }
        is Attachment.Audio -> {
            setImageResource(R.drawable.ic_audio)
        }
        is Attachment.Location -> {
            loadImageWithPlaceholder(uri = attachment.thumbUri, resourceId = R.drawable.ic_location_marker)
        }
        is Attachment.Contact -> {
            // Without a photo URI, the contact shows its placeholder icon centered inside the
            // view, over a service background, instead of a loaded image.
            if (attachment.photoUri != null)
                loadImageWithPlaceholder(uri = attachment.photoUri, resourceId = R.drawable.ic_holder_contact)
            else {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                setBackgroundResource(R.drawable.attach_serv_background)
                setImageResource(R.drawable.ic_holder_contact)
            }
        }
        is Attachment.Calendar -> {
            setImageResource(R.drawable.ic_calendar)
        }
        is Attachment.Setting -> {
            setImageResource(R.drawable.ic_settings_sms)
        }
        is Attachment.File -> {
            val mimeType = FileUtil.getMimeType(context, attachment.uri)
            // A MIME type missing from the icon map falls back to ic_file_default.
            val iconId = AttachmentUtilKt.iconFilekeyMap[mimeType] ?: R.drawable.ic_file_default
            setImageResource(iconId)
        }
        else -> {
            setImageResource(R.drawable.ic_message_picture)
        }
    }
}

@BindingAdapter("android:layout")
fun ViewStub.setAttachmentPreviewLayout(attachment: Attachment?) {
    // For example, a Gif gets item_preview_attachment_image and an AudioClip gets the pending
    // audio clip layout, while null or any other subtype gives 0.
    val layoutId = when {
        attachment is Attachment.Image || attachment is Attachment.Video ||
                attachment is Attachment.Gif -> R.layout.item_preview_attachment_image
        attachment is Attachment.Audio || attachment is Attachment.Location ||
                attachment is Attachment.Contact || attachment is Attachment.Calendar ||
                attachment is Attachment.Setting || attachment is Attachment.File -> R.layout.item_preview_attachment_default
        attachment is Attachment.AudioClip -> R.layout.item_pending_attachment_audioclip
        attachment is Attachment.VoiceMail -> R.layout.item_preview_attachment_voice_mail
        else -> 0
    }
    // Zero means no preview: nothing is inflated and the stub becomes GONE, so it takes no space.
    if (layoutId != 0) {
        layoutResource = layoutId
        inflate()
    }
    visibility = if (layoutId != 0) View.VISIBLE else View.GONE
}

@BindingAdapter("app:setAttachmentPreviewSubTitle")
fun AppCompatTextView.setAttachmentPreviewSubTitle(attachment: Attachment?) {
    visibility = View.VISIBLE
    text = when (attachment) {
        is Attachment.Audio -> {
            // Audio shows the second component of the detail lookup, or an empty string when the
            // lookup returns null.
            AttachmentUtilKt.getAudioAttachmentDetail(context, attachment.uri)?.second ?: ""
        }
        is Attachment.Contact -> {
            attachment.companyName
        }
        is Attachment.Calendar -> {
            // startDate is converted to a Long and used as epoch milliseconds for java.util.Date;
            // a null start date or a blank formatted result both give an empty subtitle.
            attachment.startDate?.let { DateUtils2.formatDateTime(context, Date(it.toLong()), true) }
                ?.takeIf { it.isNotBlank() } ?: run { "" }
        }
        else -> {
            // Hidden without touching the current text
            visibility = View.GONE
            return
        }
    }
}

@BindingAdapter("app:setAttachmentPreviewTitle")
fun AppCompatTextView.setAttachmentPreviewTitle(attachment: Attachment?) {
    visibility = View.VISIBLE
    // Audio, setting and file titles fall back to an empty string when no value is found, while
    // the location, contact and calendar fields are assigned as they are.
    text = when (attachment) {
        is Attachment.Audio -> {
            AttachmentUtilKt.getAudioAttachmentDetail(context, attachment.uri)?.first ?: ""
        }
        is Attachment.Location -> {
            attachment.address
        }
        is Attachment.Contact -> {
            attachment.contactName
        }
        is Attachment.Calendar -> {
            attachment.title
        }
        is Attachment.Setting -> {
            attachment.title ?: ""
        }
        is Attachment.File -> {
            AttachmentUtilKt.getFileNameFromUri(context, attachment.uri) ?: ""
        }
        else -> {
            // Hidden without touching the current text
            visibility = View.GONE
            return
        }
    }
}

@BindingAdapter("app:setAudioPreview", "app:actions", "app:playPauseButtonColor")
fun AudioPlayerView.setAudioPreview(
    attachment: Attachment?, action: SendMessageContainerAction,
    playPauseButtonColor: Int
) {
    // Only an AudioClip shows the player, and any other attachment, null included, hides it. The
    // action receives the view only after the URI and play color are applied.
    if (attachment is Attachment.AudioClip) {
        visibility = View.VISIBLE
        autoStart = true
        setAttachment(null, attachment.uri, false)
        setAudioPlayColor(playPauseButtonColor)
        action.handleAudioPlayerView(this)
    } else {
        visibility = View.GONE
    }
}

@BindingAdapter(value = ["app:setVoicemailPreview", "app:actions"], requireAll = true)
fun VoicemailPlayerView.setVoicemailPreview(attachment: Attachment.VoiceMail?, action: SendMessageContainerAction) {
    // The player is shown even for a null attachment; then no URI is passed, but the color and
    // action are still applied.
    visibility = View.VISIBLE
    attachment?.uri?.let {
        setAttachment(it, false)
    }
    val colorRes =
        resolveThemeColor(context, R.attr.colorSpecialActionIcon, R.color.messaging_tint_wave)
    setVoiceMailPlayColor(colorRes)
    action.handleVoiceMailPlayerView(this)
}

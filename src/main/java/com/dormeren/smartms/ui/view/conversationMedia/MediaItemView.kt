/*
 * Binds one BaseAttachment into a media cell made of a small type icon (imageView), a larger
 * thumbnail and a caption text. initView inflates the layout and fills the inherited checkBox and
 * imageView fields plus the two lateinit views, so it must run before setAttachment or the image
 * setters touch them. setAttachment stores the attachment, clears the thumbnail and then picks
 * icon, caption and thumbnail by attachmentType. Remote images are loaded through
 * ImageRequestConverter and duration captions come from AttachmentCache.
 */
package com.dormeren.smartms.ui.view.conversationMedia

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Pair
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.item.VideoAttachment
import app.imageloader.ImageRequestConverter
import app.imagerequest.ImageLoadRequest
import imagescale.ScaleMode
import media.AttachmentCache

open class MediaItemView : BaseMediaItemView {

    lateinit var thumbnailView: AppCompatImageView
    lateinit var fileNameView: TextView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    final override fun initView() {
        val view = inflate(context, R.layout.media_item, this)
        checkBox = view.findViewById(R.id.select_multi_media_checkbox)
        imageView = view.findViewById(R.id.media_icon)
        // The !! makes inflation fail at once with a NullPointerException if media_item lacks
        // either view, instead of failing later at first use of the lateinit field.
        thumbnailView = view.findViewById(R.id.media_image_thumbnail)!!
        fileNameView = view.findViewById(R.id.media_file_name)!!
    }

    override fun setAttachment(attachment: BaseAttachment?) {
        // A null attachment only logs a warning; the previously bound attachment and all views
        // stay as they were.
        if (attachment == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MediaItemView", "setAttachment"), "MESSAGE", "attachment is null")
            return
        } else {
            this.attachment = attachment
            // Cleared first so that, when the cell is rebound, the old image does not stay visible
            // while an asynchronous load runs, or in branches that set no thumbnail at all.
            thumbnailView.setImageBitmap(null)
            when (attachment.attachmentType) {
                1, 10 -> {
                    fileNameView.visibility = View.GONE
                    imageView.setImageResource(R.drawable.cell_details_pic_pin)
                    // With a URI the pin icon is hidden and the image at that URI fills the
                    // thumbnail, with img_open_file also passed in the request. Without one, the
                    // pin is shown over the img_open_file image.
                    if (attachment.attachmentUri != null) {
                        imageView.visibility = View.GONE
                        ImageRequestConverter.load(
                            ImageLoadRequest(
                                context, thumbnailView, attachment.attachmentUri, null, null, null,
                                R.drawable.img_open_file, null, emptyList(), false, null, null,
                                ScaleMode.FIT, null, true, null, null
                            )
                        )
                    } else {
                        thumbnailView.setImageResource(R.drawable.img_open_file)
                        imageView.visibility = View.VISIBLE
                    }
                }
                // audio, audio clip and voicemail
                3, 15, 17 -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("MediaItemView", "setAttachment"), "MESSAGE",
                        "attachment TYPE_AUDIO || TYPE_AUDIO_CLIP || TYPE_VOICEMAIL"
                    )
                    imageView.setImageResource(R.drawable.cell_details_audio_pin)
                    imageView.visibility = View.VISIBLE
                    // The pin stays visible in both cases; only a known URI gives a duration
                    // caption and the play image.
                    if (attachment.attachmentUri == null) {
                        fileNameView.visibility = View.GONE
                        thumbnailView.setImageResource(R.drawable.img_open_file)
                    } else {
                        // The caption holds the duration text that AttachmentCache returns for
                        // this URI, not a file name.
                        fileNameView.text = AttachmentCache.getInstance().getAudioDuration(context, attachment.attachmentUri)
                        fileNameView.visibility = View.VISIBLE
                        thumbnailView.setImageResource(R.drawable.img_play)
                    }
                }
                // video
                2 -> {
                    imageView.setImageResource(R.drawable.cell_details_movie_pin)
                    imageView.visibility = View.VISIBLE
                    if (attachment.attachmentUri == null) {
                        fileNameView.visibility = View.GONE
                    } else {
                        fileNameView.text = AttachmentCache.getInstance().getVideoDuration(context, attachment.attachmentUri)
                        fileNameView.visibility = View.VISIBLE
                    }

                    // Type 2 must be a VideoAttachment, or this cast throws ClassCastException.
                    val videoAttachment = attachment as VideoAttachment
                    // The big thumbnail wins when both are set. The attachment URI itself is never
                    // used as the picture, so a video can show a duration caption yet still show
                    // the fallback image.
                    val thumbUri = videoAttachment.bigThumbnailUri ?: videoAttachment.thumbnailUri
                    if (thumbUri != null) {
                        ImageRequestConverter.load(
                            ImageLoadRequest(
                                context, thumbnailView, thumbUri, null, null, null,
                                R.drawable.img_open_file, null, emptyList(), false, null, null,
                                ScaleMode.FIT, null, true, null, null
                            )
                        )
                    } else {
                        thumbnailView.setImageResource(R.drawable.img_open_file)
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Both setters write to the thumbnail, not the type icon, and the next setAttachment call can
     * overwrite what they set.
     */
    open fun setImageBitmap(bitmap: Bitmap) {
        thumbnailView.setImageBitmap(bitmap)
    }

    open fun setImageResource(resId: Int) {
        thumbnailView.setImageResource(resId)
    }
}

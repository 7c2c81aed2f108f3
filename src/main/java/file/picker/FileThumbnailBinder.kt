/*
 * Fills an attachment cell's icon, title and subtitle from a FileDataItem, choosing the layout by
 * media type. The branches are tested in order and the first match wins. An item that matches no
 * type leaves all three views unchanged. Every image load goes through the shared
 * ImageRequestConverter with rounded corners, FIT scaling and disk caching disabled. loadIcon
 * wraps those settings for drawable resources. Callers such as the adapter reset the texts before
 * calling, because several branches set only some of the views.
 */
package file.picker

import com.dormeren.smartms.R

import android.widget.ImageView
import android.widget.TextView
import app.galnelia.DateFormats
import app.imageloader.ImageRequestConverter
import app.imagerequest.ImageLoadRequest
import app.imagecache.ImageCachePolicy
import imagescale.ScaleMode
import app.transform.RoundedCornersTransformation
import app.util.DateUtils2
import app.util.FileUtil
import app.util.MimeIcons
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FileDataItem
import com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider
import app.imagerequest.ImageLoadCallback
import android.graphics.drawable.Drawable
import java.util.Date

object FileThumbnailBinder {

    /**
     * Loads a drawable resource into the view through the image loader rather than setting it
     * directly, so it gets the same rounded-corner treatment as photos. The scale type is set
     * after the request is submitted.
     */
    private fun loadIcon(imageView: ImageView, iconRes: Int) {
        ImageRequestConverter.getInstance().toRequest(ImageLoadRequest(
            context = imageView.context,
            target = imageView,
            data = iconRes,
            transformations = listOf(RoundedCornersTransformation()),
            scaleMode = ScaleMode.FIT,
            diskCachePolicy = ImageCachePolicy.DISABLED
        ))
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
    }

    fun bindFileItem(
        imageView: ImageView,
        titleTextView: TextView,
        subTitleTextView: TextView,
        data: FileDataItem
    ) {
        val converter = ImageRequestConverter.getInstance()
        // Inside this block, setBackgroundResource, setImageResource and scaleType without a
        // receiver all apply to imageView.
        with<ImageView, Unit>(imageView) {
            if (FileDataItem.FileMediaType.TYPE_AUDIO.isTypesEquals(data.mediaType)) {
                loadIcon(this, R.drawable.ic_audio)
                setBackgroundResource(R.drawable.view_icon_background)
                titleTextView.text = data.fileName
                // The subtitle is replaced only for a positive size. Zero or a negative value
                // keeps the subtitle the caller set.
                if (data.fileSize > 0) {
                    subTitleTextView.text =
                        FileUtil.formatFileSize(
                            data.fileSize
                        )
                }
            } else if (FileDataItem.FileMediaType.TYPE_FILE.isTypesEquals(data.mediaType)
                || FileDataItem.FileMediaType.TYPE_DOCUMENTS.isTypesEquals(data.mediaType)
            ) {
                // MIME prefixes are checked before the lookup table. For example, "video/mp4"
                // gives ic_video. A type with none of the three prefixes goes to the MimeIcons
                // lookup and falls back to ic_file. A null mimeType fails all three prefix checks,
                // because null == true is false, and reaches the lookup.
                loadIcon(this, when {
                    data.mimeType?.startsWith("audio") == true ->
                        R.drawable.ic_audio
                    data.mimeType?.startsWith("video") == true ->
                        R.drawable.ic_video
                    data.mimeType?.startsWith("image") == true ->
                        R.drawable.shape_drawable
                    // The !! relies on the containsKey check just before it. getIconByMimeType is
                    // called once for the check and once for the value.
                    MimeIcons.getIconByMimeType().containsKey(data.mimeType) -> {
                        MimeIcons.getIconByMimeType()[data.mimeType]!!
                    }
                    else -> R.drawable.ic_file
                })
                setBackgroundResource(R.drawable.view_icon_background)
                titleTextView.text = data.fileName
                // Unlike the audio branch, the size is formatted here even when it is zero.
                subTitleTextView.text =
                    FileUtil.formatFileSize(
                        data.fileSize
                    )
            } else if (FileDataItem.FileMediaType.TYPE_CONTACT.isTypesEquals(data.mediaType)) {
                // With a thumbnail, the contact photo is loaded and the error callback falls back
                // to the contact icon. Without one, the icon is set directly.
                data.thumbnailUri?.let {thumbnailUri ->
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    converter.toRequest(ImageLoadRequest(
                        context = imageView.context,
                        target = imageView,
                        data = thumbnailUri,
                        transformations = listOf(RoundedCornersTransformation()),
                        // A photo that fails to load falls back to the contact icon, as a contact without one shows.
                        loaderListener = object : ImageLoadCallback { override fun onError(error: Drawable?) { imageView.setImageResource(R.drawable.ic_contact); imageView.setBackgroundResource(R.drawable.view_icon_background) } },
                        scaleMode = ScaleMode.FIT,
                        diskCachePolicy = ImageCachePolicy.DISABLED
                    ))
                } ?: kotlin.run {
                    setImageResource(R.drawable.ic_contact)
                    setBackgroundResource(R.drawable.view_icon_background)
                }
                // Name and company are shown whether or not a photo exists.
                titleTextView.text = data.contactName
                subTitleTextView.text = data.contactCompany
            } else if (FileDataItem.FileMediaType.TYPE_CALENDAR.isTypesEquals(data.mediaType)) {

                loadIcon(this, R.drawable.ic_calendar)
                setBackgroundResource(R.drawable.view_icon_background)
                // The subtitle first shows the event summary. A start date that parses then
                // replaces it with the formatted date and time, so the summary remains only when
                // the date is missing or fails to parse.
                titleTextView.text = data.calendarEventModel?.title
                subTitleTextView.text = data.eventSummary
                data.eventStartDate?.let { eventStartDate ->
                    DateUtils2.parseCalendarEventDate(eventStartDate)?.let {
                        val date = it.time
                        subTitleTextView.text =
                            DateFormats.formatDateTime(subTitleTextView.context, Date(date))
                    }
                }

            } else if (FileDataItem.FileMediaType.TYPE_IMAGE.isTypesEquals(data.mediaType)) {
                // The thumbnail is preferred over the full file URI. When neither exists, ic_photo
                // is applied as the view's background rather than as its image.
                data.thumbnailUri?.let {thumbnailUri ->
                    converter.toRequest(ImageLoadRequest(
                        context = imageView.context,
                        target = imageView,
                        data = thumbnailUri,
                        transformations = listOf(RoundedCornersTransformation()),
                        scaleMode = ScaleMode.FIT,
                        diskCachePolicy = ImageCachePolicy.DISABLED
                    ))
                    scaleType = ImageView.ScaleType.CENTER_CROP
                } ?: kotlin.run {
                    data.fileUri?.let {fileUri ->
                        converter.toRequest(ImageLoadRequest(
                            context = imageView.context,
                            target = imageView,
                            data = fileUri,
                            transformations = listOf(RoundedCornersTransformation()),
                            scaleMode = ScaleMode.FIT,
                            diskCachePolicy = ImageCachePolicy.DISABLED
                        ))
                        scaleType = ImageView.ScaleType.CENTER_CROP
                    } ?: setBackgroundResource(R.drawable.ic_photo)
                }
            } else if (FileDataItem.FileMediaType.TYPE_VIDEO.isTypesEquals(data.mediaType)) {
                // A video with no thumbnail leaves the image view as it was.
                data.thumbnailUri?.let {thumbnailUri ->
                    converter.toRequest(ImageLoadRequest(
                        context = imageView.context,
                        data = thumbnailUri,
                        // The request has no target, so the loaded thumbnail is put into the view here.
                        loaderListener = object : ImageLoadCallback { override fun onSuccess(result: Drawable) { imageView.setImageDrawable(result) } },
                        transformations = listOf(RoundedCornersTransformation()),
                        scaleMode = ScaleMode.FIT,
                        diskCachePolicy = ImageCachePolicy.DISABLED
                    ))
                    // CENTER does not scale the thumbnail, unlike the CENTER_CROP used by the
                    // other branches.
                    scaleType = ImageView.ScaleType.CENTER
                }
            } else if (FileDataItem.FileMediaType.TYPE_LOCATION.isTypesEquals(data.mediaType)) {
                // The map icon is requested first. When a thumbnail exists, a second request into
                // the same view follows. This branch sets no background.
                loadIcon(
                    this,
                    R.drawable.ic_thumbnails_map
                )
                data.thumbnailUri?.let {thumbnailUri ->
                    converter.toRequest(ImageLoadRequest(
                        context = imageView.context,
                        target = imageView,
                        data = thumbnailUri,
                        transformations = listOf(RoundedCornersTransformation()),
                        scaleMode = ScaleMode.FIT,
                        diskCachePolicy = ImageCachePolicy.DISABLED
                    ))
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }
            }
        }
    }
}

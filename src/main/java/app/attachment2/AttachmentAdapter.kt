/*
 * Backs a RecyclerView grid of message attachments. Each row is bound from an entry of items, cast
 * to BaseAttachment, and shows an icon or a decoded, scaled, rounded thumbnail, plus a title and
 * subtitle chosen by attachmentType. In selection mode, chosen entries are kept in selectedItems,
 * and each row's checkbox mirrors membership there. While loadingMore is set and limit is not
 * reached, one extra row past the end of items serves as a placeholder, so binding and toggling
 * code treat position == items.size specially.
 */
package app.attachment2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ColorResolver
import app.util.BitmapUtil
import app.util.ClipboardHelper
import app.util.DateUtils2
import app.util.FileUtil
import app.util.MimeIcons
import app.util.StringUtils
import com.dormeren.smartms.R
import app.contacts4.CugSyncManager
import com.dormeren.smartms.lib.core.data.item.AudioAttachment
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.item.CalendarAttachment
import com.dormeren.smartms.lib.core.data.item.FileAttachment
import com.dormeren.smartms.lib.core.data.item.GifAttachment
import com.dormeren.smartms.lib.core.data.item.ImageAttachment
import com.dormeren.smartms.lib.core.data.item.LocationAttachment
import com.dormeren.smartms.lib.core.data.item.VCardAttachment
import com.dormeren.smartms.lib.core.data.item.VideoAttachment
import com.dormeren.smartms.lib.template.security.SecureFile
import com.dormeren.smartms.messaging.adapter.ItemClickListener
import java.io.FileNotFoundException
import java.io.InputStream
import java.util.Date

/**
 * getItemViewType is not overridden, so every row, including the placeholder, is inflated from one
 * layout into an AttachmentGridViewHolder.
 */
class AttachmentAdapter(private val context: Context,
                        val clickListener: (Any) -> Unit,
                        val longClickListener: (Any) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Entries at real positions are cast to BaseAttachment during binding, so any other type
     * stored here fails that cast.
     */
    val items: ArrayList<Any> = ArrayList()
    /**
     * Membership is tested with contains and remove, so entries are matched by equals rather than
     * by position.
     */
    val selectedItems = ArrayList<Any>()
    var selectionMode = false
    /**
     * A value of 0 means no limit, both in getItemCount and in canFit.
     */
    var limit: Int = 0
    var loadingMore: Boolean = false

    override fun getItemCount(): Int {
        // Example: with 5 items and loadingMore true, limit 10 gives 6 rows and limit 5 gives 5,
        // because a full list gets no placeholder. With loadingMore false the count is 5 either
        // way.
        if ((limit == items.size && limit != 0) || !loadingMore) {
            return items.size
        } else
            return items.size + 1
    }

    /**
     * Tells whether item more entries fit under limit. Example: with limit 10 and 8 items,
     * canFit(2) is true and canFit(3) is false. With limit 0 it is always true.
     */
    fun canFit(item: Int): Boolean {
        if (limit == 0 || items.size + item <= limit) return true

        return false
    }

    /** Replaces the whole list with [attachments] (an empty list clears it) and redraws. */
    fun replaceAttachments(attachments: List<Any>) {
        items.clear()
        items.addAll(attachments)
        notifyDataSetChanged()
    }

    fun toggleSelection(benchmarkId: Int, checkBox: CheckBox) {

        // Does nothing outside selection mode, on an empty list, or for the placeholder position
        // items.size. Any other benchmarkId must be below items.size.
        if (items.isEmpty() || benchmarkId == items.size || !selectionMode) return

        // A selected entry is removed and unchecked, and an unselected one is added and checked,
        // so the checkbox always ends up matching selectedItems.
        if (selectedItems.contains(items[benchmarkId])) {
            selectedItems.remove(items[benchmarkId]);
            checkBox.isChecked = false
        } else {
            selectedItems.add(items[benchmarkId])
            checkBox.isChecked = true
        }

    }

    /**
     * Checks whether all items are selected or not
     *
     * @return true if all items are selected, false otherwise
     */
    fun areAllSelected(): Boolean {
        // Only the two sizes are compared, so both lists being empty also yields true.
        return selectedItems.size == items.size
    }

    /**
     * Scales bitmap to the thumbnail_width by thumbnail_height dimension in pixels, then runs it
     * through BitmapUtil.createBorderedRoundedBitmap and sets the result as the view's foreground
     * image.
     */
    fun setRoundedThumbnail(view: ImageView, bitmap: Bitmap) {
        val thumbnailWidth = ClipboardHelper.getDimensionPixels(R.dimen.thumbnail_width, context)
        val thumbnailHeight = ClipboardHelper.getDimensionPixels(R.dimen.thumbnail_height, context)
        val thumbnail = BitmapUtil.createBorderedRoundedBitmap(context, Bitmap.createScaledBitmap(bitmap, thumbnailWidth, thumbnailHeight, true))
        view.setImageBitmap(thumbnail)
    }

    fun setSelectionMode(position: Int, mode: Boolean) {
        // The mode is stored before the empty check, so it changes even when there is nothing to
        // select.
        this.selectionMode = mode;

        if (items.isEmpty()) {
            return;
        }

        if (mode) {
            // Entering selection mode preselects the entry at position when it is in range. An
            // out-of-range position only switches the mode.
            if(position in 0 until items.size) selectedItems.add(items[position]);
        } else {
            selectedItems.clear()
        }

        // Every row is redrawn so that checkboxes appear or disappear across the grid.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Every holder this adapter creates is an AttachmentGridViewHolder, so the cast holds for
        // all positions.
        val viewHolder = holder as AttachmentGridViewHolder

        // Holders are recycled, so the checkbox is set on every bind. The placeholder row never
        // shows one.
        if (selectionMode && !items.isEmpty() && position < items.size) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.checkBox.isChecked = selectedItems.contains(items[position])
        } else {
            viewHolder.checkBox.isChecked = false
            viewHolder.checkBox.setVisibility(View.GONE)

        }

        val unknownTitle = context.getString(R.string.attachment_title_unknow)
        viewHolder.title.text = unknownTitle
        viewHolder.title.text = context.getString(R.string.attachment_title_unknow)
        // The title and subtitle are reset before the type branches. An attachmentType with no
        // branch therefore shows the unknown title and an empty subtitle, while the image keeps
        // whatever the recycled holder last displayed.
        viewHolder.subtitle.text = ""

        // Placeholder row: shows the loading animation while loadingMore is set. Otherwise it
        // disables the container and tints the image with textColorSecondary.
        if (items.isEmpty() || position == items.size) {
            if (loadingMore) {
                viewHolder.image.setImageResource(R.drawable.loading_anim)
                viewHolder.image.setBackgroundResource(0)
            } else {
                viewHolder.imageContainer.isEnabled = false
                viewHolder.image.setColorFilter(ColorResolver.resolveColor(context, R.color.textColorSecondary))
                viewHolder.image.setBackgroundResource(0)
            }
        } else if (position < items.size) {

            val item = items[position] as BaseAttachment
            viewHolder.imageContainer.isEnabled = true

            // Each branch casts item to the attachment class it renders, so attachmentType must
            // agree with the object's real class.
            when (item.attachmentType) {
                3 -> {
                    // audio icon
                    viewHolder.image.setImageResource(2131231733)
                    viewHolder.image.setBackgroundResource(R.drawable.background_generic_attach)

                    val audioItem = item as AudioAttachment
                    var audioAttachmentPath = ""

                    val currentAudioPath = audioItem.attachmentPath
                    // Example: for a path ending in voice.ogg, the suffix is ".ogg", and it is
                    // appended to the audio title. A path with no dot adds nothing.
                    if (currentAudioPath != null && !currentAudioPath.isBlank() && currentAudioPath.lastIndexOf(".") >= 0) {
                        // file extension, including the dot
                        audioAttachmentPath = currentAudioPath.substring(audioItem.attachmentPath!!.lastIndexOf("."))
                    }

                    val title = audioItem.title + audioAttachmentPath
                    viewHolder.title.text = if (StringUtils.isNullOrEmpty(title)) "" else title

                    var fileSize: Long = audioItem.attachmentSize
                    // A stored size of 0 or less falls back to the length of the file at
                    // attachmentPath. With no path, the subtitle shows the formatted 0.
                    if (fileSize > 0) {
                        val formattedFileSize = FileUtil.formatFileSize(fileSize)
                        viewHolder.subtitle.text = formattedFileSize
                    } else {
                        val currentPath = audioItem.attachmentPath
                        if (!StringUtils.isNullOrEmpty(currentPath)) {
                            val file = SecureFile.createSecureFile(currentPath!!)
                            fileSize = file!!.length()
                        }
                        viewHolder.subtitle.text = (FileUtil.formatFileSize(fileSize))
                    }
                }
                9 -> {

                    val fileItem = item as FileAttachment

                    // Mime types missing from the icon map fall back to generic_file.
                    val mimeIconsMap = MimeIcons.getIconByMimeType()
                    val icon: Int = if (mimeIconsMap.containsKey(fileItem.mimeType))
                        mimeIconsMap[fileItem.mimeType] as Int
                    else
                        R.drawable.generic_file

                    viewHolder.image.setImageResource(icon)
                    viewHolder.image.setBackgroundResource(R.drawable.background_generic_attach)


                    viewHolder.title.text = (fileItem.fileName)

                    val formattedFileSize = FileUtil.formatFileSize(fileItem.attachmentSize)
                    viewHolder.subtitle.text = (formattedFileSize)
                }
                5 -> {

                    val vCardItem = item as VCardAttachment

                    // contactPhotoUri is decoded as a file path. A null result, for a missing or
                    // unreadable file, shows the contact icon instead of a rounded photo.
                    val thumbnail = BitmapFactory.decodeFile(vCardItem.contactPhotoUri)

                    if (thumbnail == null) {
                        viewHolder.image.setImageResource(R.drawable.icon_contact)
                        viewHolder.image.setBackgroundResource(R.drawable.background_generic_attach)

                    } else {
                        setRoundedThumbnail(viewHolder.image, thumbnail)
                    }


                    viewHolder.title.text = (vCardItem.contactName)
                    viewHolder.subtitle.text = vCardItem.contactCompany
                }


                7 -> {
                    val calendarItem = item as CalendarAttachment

                    viewHolder.image.setImageResource(R.drawable.icon_event)
                    viewHolder.image.setBackgroundResource(R.drawable.background_generic_attach)

                    // calendarEventItem must be non-null for calendar attachments.
                    viewHolder.title.text = calendarItem.calendarEventItem!!.title

                    val datetime = calendarItem.calendarEventItem!!.startDatetimeStamp
                    // startDatetimeStamp is taken as epoch milliseconds, since it goes straight
                    // into Date.
                    val dateFormatted = DateUtils2.formatDateTime(context, Date(datetime), true)
                    viewHolder.subtitle.text = (dateFormatted)
                }


                2 -> {
                    val videoItem = item as VideoAttachment
                    var videoThumbPath = videoItem.bigThumbnail
                    // With attachmentStatus 5, the big thumbnail is used when its file exists. Any
                    // other status, or a missing big thumbnail, falls back to thumbnailPath.
                    if (item.attachmentStatus == 5) {
                        if (videoThumbPath == null || !java.io.File(videoThumbPath).exists()) {
                            videoThumbPath = videoItem.thumbnailPath
                        }
                    } else {
                        videoThumbPath = videoItem.thumbnailPath
                    }
                    val videoThumbBitmap = BitmapFactory.decodeFile(videoThumbPath)

                    // The video glyph stays as the foreground image, while the decoded thumbnail
                    // or the fallback icon is drawn as the background behind it.
                    viewHolder.image.setImageResource(R.drawable.generic_video)
                    if (videoThumbBitmap == null) {
                        viewHolder.image.setBackgroundResource(R.drawable.icon_video_thumbnail)
                    } else {
                        val videoThumbWidth = ClipboardHelper.getDimensionPixels(R.dimen.thumbnail_height, context)
                        val videoThumbHeight = ClipboardHelper.getDimensionPixels(R.dimen.thumbnail_width, context)
                        val videoThumb = BitmapUtil.createBorderedRoundedBitmap(context, Bitmap.createScaledBitmap(videoThumbBitmap, videoThumbWidth, videoThumbHeight, true))
                        viewHolder.image.background = BitmapDrawable(context.resources, videoThumb)
                    }
                }
                1 -> {
                    val imageItem = item as ImageAttachment
                    var stream: InputStream? = null
                    try {
                        // A null URI, or a provider returning no stream, shows the fallback icon.
                        // A FileNotFoundException is swallowed and leaves the holder's previous
                        // image in place.
                        stream = if (imageItem.attachmentUri == null) null else context.contentResolver.openInputStream(imageItem.attachmentUri)
                        if (stream == null) {
                            viewHolder.image.setImageResource(R.drawable.icon_video_thumbnail)
                        } else {

                            // A stream that BitmapFactory cannot decode gives null and gets the
                            // same fallback icon as a missing stream.
                            val rawThumbnail = BitmapFactory.decodeStream(stream)

                            if (rawThumbnail == null) {
                                viewHolder.image.setImageResource(R.drawable.icon_video_thumbnail)
                            } else {
                                setRoundedThumbnail(viewHolder.image, rawThumbnail)
                            }

                        }
                        FileUtil.closeQuietly(stream)
                    } catch (ignored: FileNotFoundException) {
                    }

                }
                // BitmapFactory decodes only a single frame here, so a GIF appears as a static
                // rounded thumbnail.
                10 -> {
                    val gifItem = item as GifAttachment
                    var stream: InputStream? = null
                    try {
                        // A null URI leaves the stream null, as in the image branch.
                        stream = gifItem.attachmentUri?.let { context.contentResolver.openInputStream(it) }
                        if (stream == null) {
                            viewHolder.image.setImageResource(R.drawable.icon_video_thumbnail)
                        } else {

                            val rawThumbnail = BitmapFactory.decodeStream(stream)

                            if (rawThumbnail == null) {
                                viewHolder.image.setImageResource(R.drawable.icon_video_thumbnail)
                            } else {
                                setRoundedThumbnail(viewHolder.image, rawThumbnail)
                            }

                        }
                        FileUtil.closeQuietly(stream)
                    } catch (ignored: FileNotFoundException) {
                    }

                }
                4 -> {
                    val locationItem = item as LocationAttachment

                    // attachmentUri takes priority. thumbnailUri is used only when attachmentUri
                    // is null.
                    val thumbnailUri = if (locationItem.attachmentUri == null) locationItem.thumbnailUri else locationItem.attachmentUri

                    try {
                        val stream = thumbnailUri?.let { context.contentResolver.openInputStream(it) }
                        if (stream == null) {
                            viewHolder.image.setImageResource(R.drawable.icon_video_thumbnail)
                        } else {

                            val rawThumbnail = BitmapFactory.decodeStream(stream)

                            if (rawThumbnail == null) {
                                viewHolder.image.setImageResource(R.drawable.icon_video_thumbnail)
                            } else {
                                setRoundedThumbnail(viewHolder.image, rawThumbnail)
                            }

                        }
                        FileUtil.closeQuietly(stream)
                    } catch (ignored: FileNotFoundException) {
                    }
                }
            }

        }

        // Listeners are set again on each bind so they capture this row's current position, along
        // with the adapter and holder.
        viewHolder.imageContainer.setOnClickListener(ItemClickListener(position, this, viewHolder))
        viewHolder.imageContainer.setOnLongClickListener(AttachmentLongClickListener(position, this, viewHolder))
    }

    /**
     * The second parameter is the view type, not a position, and it is ignored. The row is
     * inflated with attachToRoot false because RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.attachment_thumbnail, viewGroup, false)
        val views = CugSyncManager.bind(view)
        return AttachmentGridViewHolder(views)
    }
}

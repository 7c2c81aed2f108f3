/*
 * Shows one profile picture for an upload-file form item, lets the user pick one, and saves or
 * removes it as process attachments. initViews inflates the layout and sets pictureView, so it has
 * to run before initEvents, and any other method that touches pictureView, or the lateinit access
 * throws. initEvents collects the item's file data list and redraws the picture from its first
 * entry. saveContactPicture and clearPicture change the item's value and the stored files.
 * hasPicture and pictureName are shared between the collector, the save path and the clear path.
 */
package com.dormeren.smartms.mybusiness.form.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TableRow
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.PictureClickListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api.mybusiness.STWAddAttachmentCallback
import com.dormeren.smartms.lib.core.api.mybusiness.STWMBAttachmentManager
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FileDataItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.UploadFileItem
import com.dormeren.smartms.ui.view.BezelImageView
import com.teamontherun.R
import extensions.collectFileData
import kotlinx.coroutines.launch
import util.copyBitmap
import util.mimeType
import util.thumbnailKey
import java.util.UUID

class ProfilePictureWidget(context: Context, item: UploadFileItem) :
    MBConditionalDisplayWidget<UploadFileItem>(context, item) {
    private val LOG_TAG = "MY_BUSINESSWIDGET"
    private lateinit var container: View
    private lateinit var pictureView: BezelImageView
    /**
     * Attachment name without its extension, for example "abc" for "abc.png"; clearPicture
     * rebuilds the image and thumbnail keys from it.
     */
    private var pictureName: String? = null
    var hasPicture = false
    var pictureChangeListener: ((hasPicture: Boolean) -> Unit)? = null

    override fun initEvents() {
        val activity = activity
        if (activity is AppCompatActivity) {
            // Collection runs only while the activity is at least STARTED, and restarts on each
            // start; with a non-AppCompatActivity host nothing is observed, so the view never
            // follows the data.
            activity.lifecycleScope.launch {
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    item.currentFileDataList.collectFileData {
                        STWLoggerHelper.LOGGER.d(Pair.create("ProfilePictureWidget", "observe"), LOG_TAG, "update adapter data : ${it.size}")
                        if (it.isNotEmpty()) {
                            // Only the first entry is shown; any others are ignored.
                            val selectedFile = it[0].fileAttachment
                            // A null attachment resets to the default icon and background, while
                            // an empty string leaves the current view and flag untouched.
                            if (selectedFile == null) {
                                hasPicture = false
                                pictureView.setImageResource(R.drawable.ic_contact_picture_widget)
                                pictureView.setBackgroundResource(R.drawable.bg_contact_account_default_picture)
                            } else if (selectedFile.isNotEmpty()) {
                                // Cuts from the last dot onward, so "abc.png" gives the suffix
                                // ".png" and replacing it yields "abc".
                                pictureName = selectedFile.substring(selectedFile.lastIndexOf(".")).let {
                                    selectedFile.replace(it, "")
                                }
                                STWLoggerHelper.LOGGER.d(Pair.create("ProfilePictureWidget", "setWidgetData"), LOG_TAG, "contact picture file name : $selectedFile")
                                // Requires a non-null processId; the `!!` throws otherwise.
                                val imageBitmap = STWMBAttachmentManager.getInstance().getAttachmentBitmapFromProcess(processId!!, selectedFile)
                                // When no bitmap is found, both the view and hasPicture keep their
                                // previous state.
                                if (imageBitmap != null) {
                                    pictureView.setImageBitmap(imageBitmap)
                                    hasPicture = true
                                }
                            }
                        } else {
                            hasPicture = false
                            pictureView.setImageResource(R.drawable.ic_contact_picture_widget)
                            pictureView.setBackgroundResource(R.drawable.bg_contact_account_default_picture)
                        }
                    }
                }
            }
        }

        // Display modes 2 and 3 don't allow picking a picture; only mode 1 enables the view
        when (item.displayMode) {
            2, 3 -> pictureView.setOnClickListener(null)
            else -> pictureView.setOnClickListener(PictureClickListener(this))
        }
        pictureView.isEnabled = item.displayMode == 1
    }

    override fun initViews() {
        // Inflated without a parent, so its layout params come only from addViewToRow.
        container = View.inflate(context, R.layout.view_my_business_widget_contact_picture, null)
        pictureView = container.findViewById(R.id.contact_widget_picture)!!
    }

    /**
     * A null or empty value only logs a warning, and the item keeps whatever data it already had.
     */
    override fun setWidgetData(currentValue: String?) {
        if (currentValue != null && currentValue.isNotEmpty()) {
            item.parseData(currentValue)
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("ProfilePictureWidget", "setWidgetData"), LOG_TAG, "No data for this widget.")
        }
    }

    override fun getData(): Any = item.extractData()

    /**
     * Resets the flag and the item's value first, then deletes the image and its thumbnail only
     * when each resolved path is non-null and non-empty; pictureName itself is left set.
     */
    fun clearPicture() {
        hasPicture = false
        item.updateCurrentValue(arrayListOf())

        // Remove the file and its thumbnail from the process
        pictureName?.let {
            // "$it.png" matches the name saveContactPicture stores the full-size picture under.
            STWProcessManager.getInstance().getAttachmentFilePath(processId!!, "$it.png")?.let { imgPath ->
                if (imgPath.isNotEmpty()) {
                    STWProcessManager.getInstance().deleteAttachment(context, processId!!, imgPath)
                }
            }
            STWProcessManager.getInstance().getAttachmentFilePath(processId!!, it.thumbnailKey())?.let { tnPath ->
                if (tnPath.isNotEmpty()) {
                    STWProcessManager.getInstance().deleteAttachment(context, processId!!, tnPath)
                }
            }
        }
    }

    /**
     * hasPicture and pictureName are set before the asynchronous save finishes. If onError fires,
     * they are restored to their previous values and the item value is not updated.
     */
    fun saveContactPicture(originalBitmap: Bitmap) {
        val previousHasPicture = hasPicture
        val previousPictureName = pictureName
        hasPicture = true
        // A fresh random name per save keeps each new attachment apart from earlier ones; the
        // earlier file is not deleted here.
        val fileName = UUID.randomUUID().toString()
        this.pictureName = fileName
        try {
            STWProcessManager.getInstance().addAttachment(context, processId!!, originalBitmap, "${fileName}.png", object : STWAddAttachmentCallback {
                override fun onError(error: MyBusinessError) {
                    STWLoggerHelper.LOGGER.w(Pair.create("ProfilePictureWidget", "saveContactPicture"), "MY_BUSINESSWIDGET", "Error while saving contact picture : ")
                    hasPicture = previousHasPicture
                    pictureName = previousPictureName
                }

                override fun onSuccess(path: String) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ProfilePictureWidget", "saveContactPicture"), "MY_BUSINESSWIDGET", "onSuccess path = $path")
                    // The thumbnail is saved with a null callback, so its failure goes unreported,
                    // and the item value below is updated either way.
                    val thumbnailBitmap = copyBitmap(originalBitmap)
                    if (thumbnailBitmap != null) {
                        // Save the thumbnail as a separate process attachment
                        STWProcessManager.getInstance().addAttachment(context,
                                processId!!, thumbnailBitmap, fileName.thumbnailKey(), null)
                    }
                    val fileData = FileDataItem()
                    fileData.fileAttachment = "$fileName.png"
                    fileData.fileName = "$fileName.png"
                    fileData.mimeType = "png".mimeType()
                    fileData.mediaType = "image"
                    // The item now points at the full-size ".png" attachment, not at the
                    // thumbnail.
                    item.updatePostCurrentValue(arrayListOf(fileData))
                }
            })
        } catch (ex: Exception) {
            // Only exceptions thrown synchronously by addAttachment land here; they are logged,
            // and hasPicture and pictureName keep the values set above, unlike the onError path.
            STWLoggerHelper.LOGGER.e(Pair.create("ProfilePictureWidget", "saveContactPicture"), ex, "MY_BUSINESSWIDGET", "Error while saving contact picture : ")
        }
    }

    override fun onHide() {

    }

    override fun onStateChanged(state: Int) {

    }

    /**
     * With the default picture, this draws the default background as a circle with a coloured
     * ring; otherwise it restores the plain default drawable.
     */
    override fun updateBackground(width: Int, withDefaultPicture: Boolean) {
        if (withDefaultPicture) {
            // Load drawable into bitmap
            val drawable = ContextCompat.getDrawable(context, R.drawable.bg_contact_account_default_picture)
            val canvas = Canvas()
            // Requires the drawable to exist and to have a positive intrinsic size, since the
            // bitmap is built from those dimensions.
            val bitmap = Bitmap.createBitmap(drawable!!.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            canvas.setBitmap(bitmap)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            drawable.draw(canvas)

            // Create circular Bitmap and add a border
            val size = Math.min(bitmap.width, bitmap.height)
            val circularBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val circleCanvas = Canvas(circularBitmap)
            val circlePaint = Paint()
            circlePaint.isAntiAlias = true
            val rect = Rect(0, 0, size, size)
            circleCanvas.drawOval(RectF(rect), circlePaint)
            // SRC_IN keeps the drawn bitmap only where the oval was already painted, which clips
            // it to the circle.
            circlePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            circleCanvas.drawBitmap(bitmap, ((size - bitmap.width) / 2).toFloat(), ((size - bitmap.height) / 2).toFloat(), circlePaint)
            bitmap.recycle()
            if (circularBitmap != null) {
                // For size 100, the border bitmap is 106x106, and the circle sits at (3, 3),
                // leaving a 3-pixel margin for the ring.
                val adjust = 6
                val border = Bitmap.createBitmap(circularBitmap.width + adjust, circularBitmap.height + adjust, Bitmap.Config.ARGB_8888)
                val c = Canvas(border)
                c.drawBitmap(circularBitmap, adjust / 2f, adjust / 2f, null)

                // Add border
                val p = Paint()
                p.color = ContextCompat.getColor(context, R.color.login_error_prompt_color)
                p.style = Paint.Style.STROKE
                p.strokeWidth = adjust / 2f
                p.isAntiAlias = true

                // With a 106-pixel canvas, the radius is 53, so the ring is centred at (53, 53)
                // with radius 52 and a stroke of 3, which overlaps the picture's outer edge.
                val radius = c.width / 2
                c.drawCircle(radius.toFloat(), radius.toFloat(), (radius - 1).toFloat(), p)
                circularBitmap.recycle()

                // Update View background with the bordered picture
                val background = BitmapDrawable(context.resources, border)
                pictureView.background = background
            }
        } else {
            pictureView.background = AppCompatResources.getDrawable(context, R.drawable.bg_contact_account_default_picture)
        }
    }

    override fun addViewToRow() {
        val lp = TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Spans as many columns as the item asks for, starting at the first column, with the
        // picture centred.
        lp.span = item.columnSpan
        lp.column = 0
        lp.gravity = Gravity.CENTER

        row.addView(container, lp)
        rows.add(row)
    }

    /**
     * Picker callback that saves the chosen bitmap, then sets hasPicture to true after the save
     * call returns, whatever the save's outcome.
     */
    class ContactPictureCallback(val widget: ProfilePictureWidget) : Function1<Bitmap, Unit> {
        override fun invoke(contactPicture: Bitmap) {
            widget.saveContactPicture(contactPicture)
            widget.hasPicture = true
        }
    }
}

package form.widget

import com.dormeren.smartms.R

import android.content.Context
import android.graphics.Bitmap
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TableRow
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.mybusiness.STWMBAttachmentManager
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.UploadFileItem
import com.dormeren.smartms.ui.view.BezelImageView
import kotlinx.coroutines.launch

/**
 * The contact's picture (the "picture" field of a contact widget): the picture of the item's file,
 * or the default contact picture. In display mode 1 a click hands whether a picture is set to
 * [pictureListener], which offers the picture options.
 */
class PictureWidget(context: Context, override val item: UploadFileItem) : ConditionalWidgetBase(context, item) {

    private lateinit var container: View
    private lateinit var pictureView: BezelImageView

    /** Whether the item holds a picture. */
    var hasPicture = false

    /** Told on a click whether a picture is set (so that removing it can be offered). */
    var pictureListener: ((Any?) -> Unit)? = null

    private fun showDefaultPicture() {
        hasPicture = false
        pictureView.setImageResource(R.drawable.ic_contact_picture_widget)
        pictureView.setBackgroundResource(R.drawable.bg_contact_account_default_picture)
    }

    /** Stores [bitmap] as the item's only picture file. */
    fun setPicture(bitmap: Bitmap) {
        hasPicture = true
        item.updateCurrentValue(arrayListOf())
        item.addImageAttachment(context, bitmap, null) { message ->
            STWLoggerHelper.LOGGER.w(Pair.create("ProfilePictureWidget", "saveContactPicture"), "MY_BUSINESSWIDGET", "Error while saving contact picture : $message")
        }
    }

    /** Removes the picture; the default picture is shown again. */
    fun resetPicture() {
        hasPicture = false
        item.updateCurrentValue(arrayListOf())
    }

    override fun createViews() {
        container = View.inflate(context, R.layout.view_my_business_widget_contact_picture, null)
        pictureView = container.findViewById(R.id.contact_widget_picture)!!
    }

    override fun setDefaultColors() {}

    override fun attachEvents() {
        (activity as? AppCompatActivity)?.let { activity ->
            activity.lifecycleScope.launch {
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    // Reloaded from the current file list on each start.
                    item.currentFileDataList.collect { files ->
                        val selectedFile = files.firstOrNull()?.fileAttachment
                        if (selectedFile.isNullOrEmpty()) {
                            showDefaultPicture()
                        } else {
                            val bitmap = processId?.let {
                                STWMBAttachmentManager.getInstance().getAttachmentBitmapFromProcess(it, selectedFile)
                            }
                            // When the bitmap cannot be loaded, the shown image stays as it was.
                            if (bitmap != null) {
                                pictureView.setImageBitmap(bitmap)
                                hasPicture = true
                            }
                        }
                    }
                }
            }
        }
        pictureView.setOnClickListener(if (item.displayMode == 1) View.OnClickListener { pictureListener?.invoke(hasPicture) } else null)
        pictureView.isEnabled = item.displayMode == 1
    }

    override fun setupViews() {
        val lp = TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.span = item.columnSpan
        lp.column = 0
        lp.gravity = Gravity.CENTER
        tableRow.addView(container, lp)
        rows.add(tableRow)
    }

    override fun onDisplayModeChanged(displayMode: Int) {}

    override fun extractData2(): Any = item.extractData()

    override fun setWidgetData(value: String?) {
        // A null or empty value leaves the item unparsed and only logs a warning.
        if (!value.isNullOrEmpty()) {
            item.parseData(value, true)
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("ProfilePictureWidget", "setWidgetData"), "MY_BUSINESSWIDGET", "No data for this widget.")
        }
    }
}

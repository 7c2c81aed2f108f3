/*
 * Inflates a strip of six attachment icons and wires each to an AttachmentClickListener, which is
 * given this view and a fixed index from 0 to 5. The UploadFileWidget that handles the picks is
 * kept apart from those per-icon listeners. It is stored through the setOnClickListener overload
 * and read back with getOnClickListener. It stays null until that overload is called.
 */
package com.dormeren.smartms.mybusiness.form.widget.file

import com.dormeren.smartms.R

import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import file.picker.AttachmentClickListener
import form.widget.UploadFileWidget

class FilePickerView : LinearLayout {

    /**
     * Null until setOnClickListener(UploadFileWidget) runs; internal, so code elsewhere in the
     * module can read or replace it directly.
     */
    internal var clickListener: UploadFileWidget? = null
    lateinit var mImage: ImageView
    lateinit var mLocation: ImageView
    lateinit var mVideo: ImageView
    lateinit var mFile: ImageView
    lateinit var mCalender: ImageView
    lateinit var mContact: ImageView

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView()
    }

    private fun initView() {
        // Passing this as the root attaches the inflated layout to this view, so the lookups below
        // search the children just added.
        val view = View.inflate(context, R.layout.attachement_view, this)
        STWLoggerHelper.LOGGER.i(
            Pair.create("UploadFileAttachmentView", "initView"),
            "MY_BUSINESSWIDGET",
            "FilePickerView is displayed"
        )
        // Each id must resolve to an ImageView in the layout; a missing id or another view type
        // makes the cast fail while the view is being constructed.
        mImage = view.findViewById<View>(R.id.image_callback) as ImageView
        mLocation = view.findViewById<View>(R.id.location_callback) as ImageView
        mVideo = view.findViewById<View>(R.id.video_callback) as ImageView
        mFile = view.findViewById<View>(R.id.file_callback) as ImageView
        mCalender = view.findViewById<View>(R.id.calendar_callback) as ImageView
        mContact = view.findViewById<View>(R.id.contact_callback) as ImageView
        // Indices are image 0, video 1, location 2, file 3, contact 4 and calendar 5, so calendar
        // gets 5 even though its field comes before contact.
        mImage.setOnClickListener(AttachmentClickListener(this, DEFAULT_INDEX))
        mVideo.setOnClickListener(AttachmentClickListener(this, 1))
        mLocation.setOnClickListener(AttachmentClickListener(this, 2))
        mFile.setOnClickListener(AttachmentClickListener(this, 3))
        mContact.setOnClickListener(AttachmentClickListener(this, 4))
        mCalender.setOnClickListener(AttachmentClickListener(this, 5))
    }

    /**
     * Returns the stored UploadFileWidget, or null if none has been set yet.
     */
    fun getOnClickListener() = clickListener

    /**
     * Overload taking the UploadFileWidget that handles the picks, stored for getOnClickListener; it does not replace the
     * per-icon click listeners set in initView.
     */
    fun setOnClickListener(listener: UploadFileWidget?) {
        clickListener = listener
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

}

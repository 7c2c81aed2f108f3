/*
 * A signature field that inflates a bordered container with an edit button and a preview image.
 * Both are wired to SignatureEditClickListener, with index 0 for the button and 1 for the preview.
 * Every constructor calls initViews before initListeners, because the listeners attach to the
 * views initViews looks up. The bitmap, dialog, WidgetContract, activity and change flag are
 * public state for other code. This class itself only switches the edit button's visibility by
 * creation mode and swaps the container border to show a required-field error.
 */
package com.dormeren.smartms.mybusiness.form.widget.signature

import com.dormeren.smartms.R

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import android.app.AlertDialog
import app.signature.SignatureEditClickListener
import app.signature.WidgetContract

class SignatureView : LinearLayout {

    lateinit var mEditButton: AppCompatImageView
    lateinit var mContainer: RelativeLayout

    lateinit var preview: AppCompatImageView

    /**
     * Never assigned in this class; it stays null until set from outside.
     */
    var signatureBitmap: Bitmap? = null

    var callback: AlertDialog? = null

    var listener: WidgetContract? = null

    @JvmField var activity: Activity? = null
    /**
     * Neither read nor written inside this class.
     */
    var haveChanges = false


    constructor(context: Context) : super(context, null) {
        initViews()
        initListeners()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        initViews()
        initListeners()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initViews()
        initListeners()
    }

    fun initListeners() {
        mEditButton.setOnClickListener(SignatureEditClickListener(this, DEFAULT_INDEX))
        preview.setOnClickListener(SignatureEditClickListener(this, 1))
    }


    fun initViews() {
        val rootView = View.inflate(context, R.layout.signature_view, this)
        // The !! makes a missing id fail at construction rather than at the first use of the view.
        mContainer = rootView.findViewById(R.id.signature_button_container)!!
        mEditButton = rootView.findViewById(R.id.signature_edit_button)!!
        preview = rootView.findViewById(R.id.signature_preview)!!
    }

    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    fun setCreationMode(creationMode: Int) {
        // Modes 2 and 3 hide the edit button, and every other value shows it; the preview keeps
        // its click listener in all modes.
        if (creationMode == 2 || creationMode == 3) {
            mEditButton.visibility = View.GONE
        } else {
            mEditButton.visibility = View.VISIBLE
        }
    }

    fun setRequireError(requireError: Boolean) {
        if (requireError) {
            mContainer.setBackgroundResource(R.drawable.select_requiered_border_background)
        } else {
            mContainer.setBackgroundResource(R.drawable.select_border_background)
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

}

/*
 * Shows the take-photo button from its own layout and hands its clicks, through
 * setOnSingleClickListener, to the CameraListener set last.
 */
package com.dormeren.smartms.lib.pelvara.internal.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import clicks.setOnSingleClickListener
import com.dormeren.smartms.R

/**
 * Custom ConstraintLayout to hold the buttons controlling the photo taking
 */
class TakePhotoView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = defaultState
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_take_photo_view, this, true)
    }

    /**
     * Placed after inflation because requireViewById throws on an id not yet in the tree.
     */
    init {
        val takePhotoView: View = requireViewById<ImageButton>(R.id.take_photo_btn)
        takePhotoView.setOnSingleClickListener {
            takePhotoClickListener?.onTakePhotoClick()
        }
    }

    /**
     * Its null initialiser runs after the init block above. The click lambda reads the field only
     * when a click arrives, which is after construction.
     */
    private var takePhotoClickListener: CameraListener? = null

    fun setOnTakePhotoClickListener(cameraListener: CameraListener) {
        this.takePhotoClickListener = cameraListener
    }

    private companion object {
        private const val defaultState: Int = 0
    }
}

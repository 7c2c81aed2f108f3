/*
 * Wraps a single camera switch button inflated from its own layout. Each click on it goes to the
 * CameraSwitchListener set last, and with none set, clicks do nothing.
 */
package com.dormeren.smartms.lib.pelvara.internal.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormeren.smartms.R

/**
 * Custom ConstraintLayout containing a button to switch between cameras
 */
class CameraSwitchView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = defaultState
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    private var cameraSwitchClickListener: CameraSwitchListener? = null

    /**
     * Must run before switchButton is initialised, because Kotlin runs initialisers and init
     * blocks in source order and requireViewById throws if the id is not yet in the tree.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.widget_camera_switch_view, this, true)
    }

    val switchButton: ImageButton = requireViewById(R.id.camera_switch_btn)

    init {
        switchButton.setOnClickListener {
            // The listener is read at click time, so it can be set or replaced after construction.
            cameraSwitchClickListener?.onCameraSwitchClick()
        }
    }

    fun setOnCameraSwitchClickListener(cameraSwitchListener: CameraSwitchListener) {
        this.cameraSwitchClickListener = cameraSwitchListener
    }

    companion object {
        private const val defaultState: Int = 0
    }
}

/*
 * Holds the flash mode button inflated from its own layout. Clicks go to the listener set through
 * setOnFLashSwitchClickListener, and the owner calls updateFlashIcon to show the active flash
 * mode. The view keeps no flash mode of its own, so the icon changes only when updateFlashIcon is
 * called.
 */
package com.dormeren.smartms.lib.pelvara.internal.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import androidx.camera.core.ImageCapture
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormeren.smartms.R
import app.res.DrawableLoader

/**
 * Custom ConstraintLayout to hold the buttons controlling the flash
 */
class FlashModeView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = defaultState
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    private var flashSwitchClickListener: CameraSwitchClickListener? = null

    /**
     * Runs before flashButton is looked up, since initialisers run in source order and
     * requireViewById throws on a missing id.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.widget_flash_mode_view, this, true)
    }

    val flashButton: ImageButton = requireViewById(R.id.flash_mode_btn)

    init {
        flashButton.setOnClickListener {
            flashSwitchClickListener?.onFlashModeChangeClick()
        }
    }

    /**
     * Any value other than the three ImageCapture modes below leaves the current icon unchanged.
     */
    fun updateFlashIcon(flashMode: Int, context: Context) {
        when (flashMode) {
            ImageCapture.FLASH_MODE_AUTO -> flashButton.setImageDrawable(
                DrawableLoader.getDrawable(context, R.drawable.ic_flash_auto)
            )
            ImageCapture.FLASH_MODE_ON -> flashButton.setImageDrawable(
                DrawableLoader.getDrawable(context, R.drawable.ic_flash_on)
            )
            ImageCapture.FLASH_MODE_OFF -> flashButton.setImageDrawable(
                DrawableLoader.getDrawable(context, R.drawable.ic_flash_off)
            )
        }
    }


    fun setOnFLashSwitchClickListener(flashSwitchListener: CameraSwitchClickListener) {
        this.flashSwitchClickListener = flashSwitchListener
    }

    private companion object {
        private const val defaultState: Int = 0
    }
}

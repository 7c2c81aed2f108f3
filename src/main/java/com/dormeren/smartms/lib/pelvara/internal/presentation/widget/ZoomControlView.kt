package com.dormeren.smartms.lib.pelvara.internal.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.slider.Slider
import com.dormeren.smartms.R

/**
 * Custom ConstraintLayout to hold the elements controlling the camera zoom level
 */
class ZoomControlView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = defaultState
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    /**
     * Stays null until setOnZoomControlListener is called, and zoom button clicks before then do
     * nothing.
     */
    private var zoomControlListener: FlashSwitchClickListener? = null

    init {
        // This must stay above zoomLabel and zoomSlider, because they are looked up in declaration
        // order after inflation.
        LayoutInflater.from(context).inflate(R.layout.widget_zoom_control_view, this, true)
    }

    val zoomLabel: TextView = requireViewById(R.id.current_zoom_tv)
    val zoomSlider: Slider = requireViewById(R.id.zoom_slider)
    private val maxZoom: Float = 1.8f

    private var zoomSliderHandler: Slider.OnChangeListener? = null

    init {
        val zoomInButton: ImageButton = requireViewById(R.id.zoom_in_button)
        val zoomOutButton: ImageButton = requireViewById(R.id.zoom_out_button)
        // Forward the zoom button clicks to the listener
        zoomInButton.setOnClickListener {
            // Zoom changes are not applied here. Both buttons only notify the listener.
            zoomControlListener?.onZoomInClick()
        }
        zoomOutButton.setOnClickListener {
            zoomControlListener?.onZoomOutClick()
        }
    }

    /**
     * Both values start at 1f, and this view never changes them itself.
     */
    var currentZoom: Float = 1f
    var targetZoom: Float = 1f

    fun setOnZoomControlListener(flashSwitchListener: FlashSwitchClickListener) {
        this.zoomControlListener = flashSwitchListener
    }

    private companion object {
        private const val defaultState: Int = 0
    }
}

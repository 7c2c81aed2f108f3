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

    /**
     * The slider spans the bound camera's zoom range; its ends are rounded outwards to one decimal
     * (the precision the zoom label and slider value are shown with), so a rounded zoom value
     * always lies within it.
     */
    fun setZoomRatioRange(maxRatio: Float, minRatio: Float) {
        val from = kotlin.math.floor(minRatio * 10f) / 10f
        val to = kotlin.math.ceil(maxRatio * 10f) / 10f
        zoomSlider.valueFrom = from
        zoomSlider.valueTo = if (to > from) to else from + 0.1f
    }

    /**
     * Puts the slider and label at the current zoom and (re)installs the slider handler: a move by
     * the user sets targetZoom and is told to the listener as a zoom in or zoom out.
     */
    fun initZoomSlider() {
        currentZoom = currentZoom.coerceIn(zoomSlider.valueFrom, zoomSlider.valueTo)
        targetZoom = currentZoom
        zoomSlider.value = currentZoom
        zoomLabel.text = String.format("%.1fx", currentZoom)
        zoomSliderHandler?.let { zoomSlider.removeOnChangeListener(it) }
        val handler = Slider.OnChangeListener { _, value, fromUser ->
            if (fromUser) {
                targetZoom = value
                if (value > currentZoom) {
                    zoomControlListener?.onZoomInClick()
                } else if (value < currentZoom) {
                    zoomControlListener?.onZoomOutClick()
                }
            }
        }
        zoomSliderHandler = handler
        zoomSlider.addOnChangeListener(handler)
    }

    fun setOnZoomControlListener(flashSwitchListener: FlashSwitchClickListener) {
        this.zoomControlListener = flashSwitchListener
    }

    private companion object {
        private const val defaultState: Int = 0
    }
}

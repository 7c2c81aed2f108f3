package com.dormeren.smartms.geolocation.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow

/**
 * Scale bar of the geolocation map: set [zoom] and [latitude] of the map's camera, then
 * [loadScale] picks the longest round distance (1, 2 or 5 times a power of ten) that fits the
 * view's width and draws it as a bar with its label ("200 m", "5 km").
 */
class MapScaleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var zoom: Float = 0f
    var latitude: Double = 0.0

    private var label: String = ""
    private var barLength: Float = 0f
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        strokeWidth = 2 * density
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
    }

    fun loadScale() {
        val maxLength = (if (width > 0) width else resources.displayMetrics.widthPixels / 4) - paddingLeft - paddingRight
        // Web Mercator ground resolution: metres per density-independent pixel at this zoom and latitude.
        val metersPerPixel = 156543.03392 * cos(Math.toRadians(latitude)) / 2.0.pow(zoom.toDouble()) / density
        if (maxLength <= 0 || metersPerPixel <= 0.0) return
        val maxMeters = maxLength * metersPerPixel
        val magnitude = 10.0.pow(floor(log10(maxMeters)))
        val meters = listOf(5.0, 2.0, 1.0).map { it * magnitude }.first { it <= maxMeters }
        barLength = (meters / metersPerPixel).toFloat()
        label = if (meters >= 1000) "${(meters / 1000).toLong()} km" else "${meters.toLong()} m"
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (barLength <= 0f) return
        val left = paddingLeft.toFloat()
        val bottom = (height - paddingBottom).toFloat() - paint.strokeWidth
        canvas.drawLine(left, bottom, left + barLength, bottom, paint)
        canvas.drawLine(left, bottom - 4 * density, left, bottom, paint)
        canvas.drawLine(left + barLength, bottom - 4 * density, left + barLength, bottom, paint)
        canvas.drawText(label, left, bottom - 6 * density, paint)
    }
}

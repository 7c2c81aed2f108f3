// Stand-in for osmbonuspack's RadiusMarkerClusterer (osmbonuspack is not served), written from app.map4.OsmMapProvider's calls only; own code over osmdroid-android's Overlay / Marker.
package org.osmdroid.bonuspack.clustering

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.view.MotionEvent
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Overlay

/**
 * An overlay that holds markers and, on each draw, groups the markers lying within a screen radius
 * of each other: a group of several is drawn as the cluster icon with the count of its markers, a
 * lone marker as itself. A tap on a lone marker goes to that marker (its click listener / info
 * window); a tap on a group does nothing here.
 *
 * OsmMapProvider sets the icon, the text paint's size and the anchors (the icon's anchor in its own
 * width / height, and where in the icon the count is written) after construction, and calls
 * invalidate() after it changed markers.
 */
class RadiusMarkerClusterer(context: Context) : Overlay() {

    private val density = context.resources.displayMetrics.density

    /** The markers; OsmMapProvider adds them with add() and removes them from this list. */
    val items: MutableList<Marker> = ArrayList()

    /** The paint of the count written on a group's icon. */
    var textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
        textSize = 15 * density
    }

    /** Anchor of the cluster icon, as fractions of its width (U) and height (V). */
    @JvmField
    var mAnchorU: Double = Marker.ANCHOR_CENTER.toDouble()

    @JvmField
    var mAnchorV: Double = Marker.ANCHOR_CENTER.toDouble()

    /** Where the count is written in the cluster icon, as fractions of its width and height. */
    @JvmField
    var mTextAnchorU: Double = 0.5

    @JvmField
    var mTextAnchorV: Double = 0.5

    /** Markers closer than this many pixels on screen are drawn as one group. */
    private val radiusPx: Float = 56 * density

    private var icon: Bitmap? = null

    /** The groups of the last draw; a tap is matched against its lone markers. */
    private var groups: List<List<Marker>> = emptyList()

    fun add(marker: Marker) {
        items.add(marker)
    }

    fun setIcon(bitmap: Bitmap) {
        icon = bitmap
    }

    /** The groups are rebuilt on every draw, so invalidating only drops the last grouping. */
    fun invalidate() {
        groups = emptyList()
    }

    override fun draw(canvas: Canvas, projection: Projection) {
        if (!isEnabled) return
        val current = cluster(projection)
        groups = current
        for (group in current) {
            if (group.size == 1) {
                group[0].draw(canvas, projection)
            } else {
                drawGroup(canvas, projection, group)
            }
        }
    }

    override fun onSingleTapConfirmed(e: MotionEvent, mapView: MapView): Boolean {
        // The last drawn groups are searched from the top-most down.
        for (group in groups.asReversed()) {
            if (group.size == 1 && group[0].onSingleTapConfirmed(e, mapView)) return true
        }
        return false
    }

    /**
     * Greedy grouping in screen pixels: each marker not yet taken starts a group and takes every
     * other free marker within radiusPx of it.
     */
    private fun cluster(projection: Projection): List<List<Marker>> {
        val points = items.map { marker -> projection.toPixels(marker.position, Point()) }
        val taken = BooleanArray(items.size)
        val result = ArrayList<List<Marker>>()
        for (i in items.indices) {
            if (taken[i]) continue
            taken[i] = true
            val group = arrayListOf(items[i])
            for (j in i + 1 until items.size) {
                if (taken[j]) continue
                val dx = (points[i].x - points[j].x).toFloat()
                val dy = (points[i].y - points[j].y).toFloat()
                if (dx * dx + dy * dy <= radiusPx * radiusPx) {
                    taken[j] = true
                    group.add(items[j])
                }
            }
            result.add(group)
        }
        return result
    }

    /** The group is drawn at its first marker's place: the icon at its anchor, the count on it. */
    private fun drawGroup(canvas: Canvas, projection: Projection, group: List<Marker>) {
        val point = projection.toPixels(group[0].position, Point())
        val bitmap = icon
        if (bitmap == null) {
            canvas.drawText(group.size.toString(), point.x.toFloat(), point.y.toFloat(), textPaint)
            return
        }
        val left = point.x - (mAnchorU * bitmap.width).toFloat()
        val top = point.y - (mAnchorV * bitmap.height).toFloat()
        canvas.drawBitmap(bitmap, left, top, null)
        val textX = left + (mTextAnchorU * bitmap.width).toFloat()
        // The text is centred vertically on its anchor.
        val textY = top + (mTextAnchorV * bitmap.height).toFloat() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(group.size.toString(), textX, textY, textPaint)
    }
}

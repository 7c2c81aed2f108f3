package com.dormeren.smartms.ui.view.mybusiness

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Drawing pad of the my-business signature dialog (layout my_business_signature_dialog): the
 * finger strokes are kept in [path]; a signature saved before is shown as [loadedBitmap] under
 * them until [clear] erases both.
 */
class SignatureDrawView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    val path = Path()

    var loadedBitmap: Bitmap? = null
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 6f * resources.displayMetrics.density
    }

    fun setSignatureBitmap(bitmap: Bitmap) {
        loadedBitmap = bitmap
        invalidate()
    }

    fun clear() {
        path.reset()
        loadedBitmap = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        loadedBitmap?.let { canvas.drawBitmap(it, null, Rect(0, 0, width, height), null) }
        canvas.drawPath(path, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> path.lineTo(event.x, event.y)
            else -> return false
        }
        invalidate()
        return true
    }
}

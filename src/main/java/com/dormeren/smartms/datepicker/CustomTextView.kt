/*
 * A text view that, on API 35 and later, measures its width from glyph bounds and shifts drawing
 * for start overhang; older versions behave as a plain AppCompatTextView.
 */
package com.dormeren.smartms.datepicker

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class CustomTextView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attributeSet, defStyle) {
    init {
        if (Build.VERSION.SDK_INT >= 35) {
            setUseBoundsForWidth(true)
            setShiftDrawingOffsetForStartOverhang(true)
        }
    }
}

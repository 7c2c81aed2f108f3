/*
 * Text view that, from the VANILLA_ICE_CREAM API level on, measures its width from glyph bounds
 * and shifts drawing to fit start overhang; on older versions it behaves as a plain
 * AppCompatTextView.
 */
package com.dormeren.smartms.scheduling.ui.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class CustomTextView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : AppCompatTextView(
    context, attributeSet, defStyle
) {
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            setUseBoundsForWidth(true)
            setShiftDrawingOffsetForStartOverhang(true)
        }
    }
}

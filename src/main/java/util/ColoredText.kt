@file:JvmName("ColoredText")

package util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/**
 * The text drawn in the given color (a notification action's label, for example).
 */
fun colored2(color: Int, text: CharSequence): CharSequence =
    SpannableString(text).apply {
        setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

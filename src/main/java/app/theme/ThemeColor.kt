package app.theme

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat

/**
 * The color the theme gives the attribute, or the fallback color resource when the theme does
 * not set it.
 */
fun Context.resolveThemeColor(colorAttribute: Int, fallbackColorResId: Int): Int {
    val typedValue = TypedValue()
    if (theme.resolveAttribute(colorAttribute, typedValue, true)) {
        return if (typedValue.resourceId != 0) ContextCompat.getColor(this, typedValue.resourceId) else typedValue.data
    }
    return ContextCompat.getColor(this, fallbackColorResId)
}

@JvmName("resolveThemeColorOf")
fun resolveThemeColor(context: Context, colorAttribute: Int, fallbackColorResId: Int): Int =
    context.resolveThemeColor(colorAttribute, fallbackColorResId)

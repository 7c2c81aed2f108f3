/*
 * Gets a color int for a color resource by delegating to ColorResolver.getColor.
 */
package com.dormeren.smartms.scheduling.ui.util

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import app.resources.ColorResolver

object ResUtil
{
    @ColorInt
    fun getColor(context: Context, @ColorRes colorRes: Int): Int
    {
        return ColorResolver.getColor(context, colorRes)
    }
}

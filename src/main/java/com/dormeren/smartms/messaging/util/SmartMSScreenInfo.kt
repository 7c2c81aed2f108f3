package com.dormeren.smartms.messaging.util

import android.content.Context

/**
 * Picture sizes of the conversation screens, derived once from the screen: a picture is shown at
 * a fixed width (two thirds of the screen's short side) and at most half the screen's long side
 * high; a preview is capped at the same height.
 */
class SmartMSScreenInfo private constructor(context: Context) {

    val picFixedWidth: Int
    val picMaxHeight: Int
    val imageMaxPreviewHeight: Int

    init {
        val metrics = context.resources.displayMetrics
        val shortSide = minOf(metrics.widthPixels, metrics.heightPixels)
        val longSide = maxOf(metrics.widthPixels, metrics.heightPixels)
        picFixedWidth = shortSide * 2 / 3
        picMaxHeight = longSide / 2
        imageMaxPreviewHeight = picMaxHeight
    }

    companion object {
        @Volatile
        private var instance: SmartMSScreenInfo? = null

        @JvmStatic
        fun getInstance(context: Context): SmartMSScreenInfo =
            instance ?: synchronized(this) {
                instance ?: SmartMSScreenInfo(context.applicationContext).also { instance = it }
            }
    }
}

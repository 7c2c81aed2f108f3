/*
 * Maps a template icon name and an icon type to a PNG file path inside the template icon storage
 * and returns the bitmap that the process template icon cache gives for that path. An empty name
 * is logged and returns null without touching the cache.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import android.graphics.Bitmap
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.provider.cache.ProcessTemplateIconCache
import app.mybusiness.helper.MyBusinessFileStorage
import java.io.File

private const val ICON_FOLDER_FULL_SIZE = "big"
private const val ICON_FOLDER_SMALL = "small"
private const val ICON_FOLDER_DISABLED = "small-disabled"

internal fun templateIconBitmap(templateIconName: String, iconType: Int): Bitmap? {

    if (templateIconName.isEmpty()) {
        STWLoggerHelper.LOGGER.w(Pair.create("TemplateManager", "geTemplateIcon"), "MY_BUSINESS", "template icon name is empty!")
        return null
    }

    val iconFullPath = "$templateIconName.png"
    // Type 1 selects "small" and 2 selects "small-disabled"; any other value, including 0 or
    // negatives, falls back to "big".
    val folderPath: String = when (iconType) {
        1 -> ICON_FOLDER_SMALL
        2 -> ICON_FOLDER_DISABLED
        else -> ICON_FOLDER_FULL_SIZE
    }

    // For example, name "x" with type 2 gives <icons path>/small-disabled/x.png.
    val iconPath = (MyBusinessFileStorage.getTemplateIconsPath()
            + File.separatorChar + folderPath
            + File.separatorChar + iconFullPath)

    return ProcessTemplateIconCache.getInstance().getProcessTemplateBitmap(iconPath)
}

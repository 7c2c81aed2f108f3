/*
 * Loads the bitmap icon for a process template from ProcessTemplateIconCache, and returns null
 * without a lookup when the template name is empty.
 */
package app.mybusiness.process

import android.graphics.Bitmap
import android.util.Pair
import app.util.StringUtils
import app.util6.getImageSizeDirectory
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.provider.cache.ProcessTemplateIconCache

class TemplateIconLoader(
    private val templateName: String,
    private val templateType: Int,
) {
    suspend fun load(): Bitmap? {
        if (templateName.isEmpty()) {
            STWLoggerHelper.LOGGER.w(Pair.create(TAG, METHOD_NAME), "MY_BUSINESS", "template icon name is empty!")
            return null
        }
        // The template name gets a .png suffix and is placed in the size directory picked by
        // templateType; that full name is the cache key, and the cache's result, possibly null, is
        // returned.
        val iconName = StringUtils.appendSuffix(templateName, ".png")
        val fullFileName = getImageSizeDirectory(templateType, iconName)
        return ProcessTemplateIconCache.getInstance().getProcessTemplateBitmap(fullFileName)
    }

    /**
     * TAG and METHOD_NAME only label the empty-name warning.
     */
    private companion object {
        private val TAG = "TemplateManager"
        private val METHOD_NAME = "geTemplateIcon"
    }
}

package app.flow

import app.media.StringUtil
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateCategory

/**
 * Comparator that sorts template entities by their normalized, lowercase text.
 *
 * @param sortMode 4, 5 and 7 compare categories by name; every other mode compares templates by label.
 */
class TemplateSortComparator(val sortMode: Int) : Comparator<Any> {

    override fun compare(left: Any, right: Any): Int =
        when (sortMode) {
            // These modes cast both arguments to categories, and every other mode casts them to
            // templates; a list of the wrong kind throws ClassCastException.
            4, 5, 7 -> {
                // Sort by category name
                val nameA = StringUtil.removeAccents((left as STWTemplateCategory).categoryName)?.lowercase()
                val nameB = StringUtil.removeAccents((right as STWTemplateCategory).categoryName)?.lowercase()
                // compareValues puts null before any value, so an entry whose text normalizes to
                // null sorts first.
                compareValues(nameA, nameB)
            }
            else -> {
                // Sort by template label (default)
                val labelA = StringUtil.removeAccents((left as STWTemplate).label)?.lowercase()
                val labelB = StringUtil.removeAccents((right as STWTemplate).label)?.lowercase()
                compareValues(labelA, labelB)
            }
        }
}

package app.flow

import app.media.removeAccents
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
                val nameA = (left as STWTemplateCategory).categoryName.removeAccents()?.lowercase()
                val nameB = (right as STWTemplateCategory).categoryName.removeAccents()?.lowercase()
                // compareValues puts null before any value, so an entry whose text normalizes to
                // null sorts first.
                compareValues(nameA, nameB)
            }
            else -> {
                // Sort by template label (default)
                val labelA = (left as STWTemplate).label.removeAccents()?.lowercase()
                val labelB = (right as STWTemplate).label.removeAccents()?.lowercase()
                compareValues(labelA, labelB)
            }
        }
}

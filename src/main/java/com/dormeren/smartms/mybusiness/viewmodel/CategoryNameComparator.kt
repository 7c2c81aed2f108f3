/*
 * Orders templates by category name ignoring case, with a missing category or name sorting before
 * any name.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate

class CategoryNameComparator : Comparator<STWTemplate> {
    override fun compare(first: STWTemplate, second: STWTemplate) =
        compareValues(first.category?.categoryName?.lowercase(), second.category?.categoryName?.lowercase())
}

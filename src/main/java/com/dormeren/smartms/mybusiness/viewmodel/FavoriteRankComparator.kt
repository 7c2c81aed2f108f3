/*
 * Orders templates by ascending favoriteRank, and the collection task uses it to order the
 * favorites list.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate

class FavoriteRankComparator : Comparator<STWTemplate> {
    override fun compare(first: STWTemplate, second: STWTemplate) =
        compareValues(first.favoriteRank, second.favoriteRank)
}

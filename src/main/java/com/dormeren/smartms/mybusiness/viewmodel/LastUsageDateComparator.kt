/*
 * Orders templates by lastUsageDate as a Long, largest first, because the arguments to
 * compareValues are swapped.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate

class LastUsageDateComparator : Comparator<STWTemplate> {
    override fun compare(first: STWTemplate, second: STWTemplate) =
        compareValues(second.lastUsageDate?.toLong(), first.lastUsageDate?.toLong())
}

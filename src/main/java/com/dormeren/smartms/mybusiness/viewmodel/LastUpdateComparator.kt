/*
 * Orders processes by last update date, newest first.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess

internal class LastUpdateComparator : Comparator<STWProcess> {
    override fun compare(firstVal: STWProcess, secVal: STWProcess): Int {
        // Swapped arguments give descending order; compareValues ranks null lowest, so undated
        // processes end up last.
        return compareValues(secVal.lastUpdateDate, firstVal.lastUpdateDate)
    }
}

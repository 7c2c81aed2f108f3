package com.dormeren.smartms.mybusiness.viewmodel

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import d.DeliveryReportMapper

/**
 * Orders processes newest first: the arguments are swapped when calling compareDates, reversing
 * its order.
 */
private class LastUpdateComparator : Comparator<STWProcess> {
    override fun compare(firstVal: STWProcess, secVal: STWProcess): Int {
        return DeliveryReportMapper.compareDates(secVal.lastUpdateDate, firstVal.lastUpdateDate)
    }
}

package com.dormeren.smartms.lib.core.api_ktx.mybusiness

import com.dormeren.smartms.lib.core.api_ktx.ErrorListener

/**
 * Failures arrive through the ErrorListener callback as MyBusinessError values; success reports
 * the number of processes deleted.
 */
interface STWProcessDeleteCallback :ErrorListener<MyBusinessError> {
    /**
     * Called when deletion of processes is done
     *
     * @param nbrOfDeletedProcess The number of deleted processes
     */
    fun onDeleted(nbrOfDeletedProcess: Int)
}

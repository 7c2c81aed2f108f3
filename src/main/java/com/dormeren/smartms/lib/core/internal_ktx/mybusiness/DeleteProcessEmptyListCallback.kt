/*
 * Reports a missing or empty process list to the caller as a MyBusinessError with code 1; a null
 * callback makes run() do nothing.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessDeleteCallback

internal class DeleteProcessEmptyListCallback(private val callback: STWProcessDeleteCallback?) {

    fun run() {
        callback?.error(
            MyBusinessError(
                1,
                "ProcessList is empty !",
                null
            )
        )
    }
}

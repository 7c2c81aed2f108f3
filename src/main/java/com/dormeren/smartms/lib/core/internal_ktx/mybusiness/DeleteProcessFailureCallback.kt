/*
 * Turns a caught deletion exception into a code 4 MyBusinessError for the caller; the exception
 * itself is not passed on, and a null callback is ignored.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessDeleteCallback

internal class DeleteProcessFailureCallback(private val callback: STWProcessDeleteCallback?) {

    fun run() {
        callback?.error(
            MyBusinessError(
                4,
                "The synchronization of deleted processes failed",
                null
            )
        )
    }
}

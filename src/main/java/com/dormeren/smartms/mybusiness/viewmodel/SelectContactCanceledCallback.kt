/*
 * Logs a warning when contact selection is cancelled and has no other effect; it keeps no state,
 * so one shared instance serves all callers.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

private object SelectContactCanceledCallback : Function0<Unit> {
    override fun invoke() {
        STWLoggerHelper.LOGGER.w(
            Pair.create("ProcessListViewModel", "forwardProcessByTOTR"),
            "MY_BUSINESS_PROCESS",
            "Select Contact canceled"
        )
    }
}

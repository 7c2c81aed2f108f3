/*
 * Carries a process's validation outcome: a status that defaults to VALID, the collected values,
 * and the widgets left unfilled or invalid; isValid checks only the status.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetResult.ResultStatus
import org.json.JSONObject

data class ValidationResult(
    val processName: String,
    val resultCode: ResultStatus = ResultStatus.VALID,
    val values: JSONObject? = null,
    var notFilledWidgetItems: List<WidgetItem>? = null,
    var invalidWidgetItems: List<WidgetItem>? = null
) {
    val isProcessNameFilled: Boolean
        get() = processName.isNotEmpty()

    fun isValid() = resultCode == ResultStatus.VALID
}

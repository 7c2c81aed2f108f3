/*
 * Carries a validation outcome: a status, the extracted data, and optional lists of unfilled or
 * invalid items. footerData is declared outside the constructor, so the generated equals, hashCode
 * and copy ignore it.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import org.json.JSONObject

data class WidgetResult(
    val resultCode: ResultStatus,
    val resultData: Any?,
    var notFilledWidgetItems: List<WidgetItem>? = null,
    var invalidWidgetItems: List<WidgetItem>? = null
) {

    var footerData: JSONObject? = null

    fun isInvalid(): Boolean = resultCode == ResultStatus.INVALID

    fun isNotFilled(): Boolean = resultCode == ResultStatus.NOT_FILLED

    /**
     * True only for the combined status, not for INVALID or NOT_FILLED alone.
     */
    fun isNotFilledOrInValid(): Boolean = resultCode == ResultStatus.INVALID_NOT_FILLED

    fun isValid(): Boolean = resultCode == ResultStatus.VALID

    enum class ResultStatus {
        VALID,
        INVALID,
        NOT_FILLED,
        INVALID_NOT_FILLED
    }
}

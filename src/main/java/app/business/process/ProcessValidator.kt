/*
 * Walks every field of every block in a process form, validates each one and folds the outcomes
 * into a ValidationResult. Valid fields put their data, plus a footer for tables, into a JSON
 * object keyed by field uuid and may add their text to a label; invalid fields still store their
 * data, and sub-items that are not filled or invalid are gathered into two lists. An overall
 * status is folded from the codes of non-valid fields, and the label falls back to the process
 * name. Exceptions around a single field are logged and that field is skipped or left partly
 * recorded rather than ending the walk.
 */
package app.business.process

import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ProcessForm
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ValidationResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetResult
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no state; each call builds its own collections, so calls share nothing.
 */
object ProcessValidator {
    @JvmStatic
    fun validateForm(template: ProcessForm, processName: String, fillProcess: Boolean, lastFilledQuestionIndex: Int, index: Int): ValidationResult {
        val blocks = template.blocks
        // An empty form returns at once with the process name as label and an empty value object,
        // leaving status and item lists to ValidationResult's defaults.
        if (blocks.isEmpty()) {
            return ValidationResult(processName, values = JSONObject())
        }
        var valuesForm = JSONObject()
        var resultStatus: WidgetResult.ResultStatus = WidgetResult.ResultStatus.VALID
        // blockIndex is 1-based once incremented, so blockIndex - 1 below is the block's 0-based
        // position and blocks are visited in order.
        var blockIndex = 0
        var newLabel = ""
        val notFilledWidgetItems: MutableList<WidgetItem> = ArrayList()
        val invalidWidgetItems: MutableList<WidgetItem> = ArrayList()
        for (block in blocks) {
            blockIndex++
            val widgetItems = block.fields
            for (widget in widgetItems) {
                // skip separators
                if ("separator" == widget.type) continue
                val result: WidgetResult

                try {

                    // A block at or before lastFilledQuestionIndex is validated with true whenever
                    // index is non-negative, whatever fillProcess says; e.g.
                    // lastFilledQuestionIndex 2 forces true for the first three blocks, and -1
                    // turns the override off.
                    if (lastFilledQuestionIndex > -1 && (blockIndex - 1) <= lastFilledQuestionIndex && index >= 0) {
                        // Validate field if it's at index or before
                        result = widget.validate(true)
                    } else {
                        // Validate using fillProcess parameter
                        result = widget.validate(fillProcess)
                    }
                } catch (e: Exception) {
                    Logger.e(
                        Pair.create("ProcessValidator", "validate"),
                        e,
                        "MY_BUSINESS",
                        "An error occurred when trying to validate widget values"
                    )
                    // A field whose validate throws adds nothing to values, lists, label or
                    // status.
                    continue
                }

                try {
                    if (result.isValid()) {
                        Logger.i(
                            Pair.create("ProcessValidator", "validate"),
                            "MY_BUSINESS",
                            "widget " + widget.javaClass.name + "is valid"
                        )
                        val resultData = result.resultData
                        // Only table fields contribute footer data.
                        val tableFooterData = if ("table" == widget.type) {
                            result.footerData
                        } else {
                            null
                        }
                        try {
                            // A later field with the same uuid overwrites the earlier value,
                            // because put replaces an existing key.
                            valuesForm.put(widget.uuid, resultData)

                            if (tableFooterData != null) {
                                // The footer sits next to its data under the field uuid with a
                                // -footer suffix.
                                valuesForm.put(widget.uuid + "-footer", tableFooterData)
                            }
                        } catch (e: JSONException) {
                            Logger.e(
                                Pair.create("ProcessValidator", "validate"),
                                e,
                                "MY_BUSINESS",
                                "error occurred when try to create json values"
                            )
                        }

                        try {
                            Logger.i(
                                Pair.create("ProcessValidator", "validate"),
                                "MY_BUSINESS",
                                "isUsedInProcessLabel " + widget.isUsedInProcessLabel
                            )
                            if (widget.isUsedInProcessLabel) {
                                // The text is read with the shared SDK context rather than one
                                // passed in.
                                val label = widget.getStringValue(SdkEnvironment.sdkState.context)
                                if (label != null && label.isNotEmpty()) {
                                    // Parts are joined with single spaces in field order; e.g.
                                    // texts "A " and "B" give "A B", and null or empty texts are
                                    // skipped.
                                    if (newLabel.isNotEmpty()) {
                                        newLabel += " "
                                    }

                                    newLabel += label.trim()
                                }
                            }

                        } catch (e: Exception) {
                            Logger.e(
                                Pair.create("ProcessValidator", "validate"),
                                e,
                                "MY_BUSINESS",
                                "An error occurred when trying to validate widget values"
                            )
                        }
                        // Valid fields leave here, so they never touch resultStatus or the item
                        // lists.
                        continue
                    }
                    val notFilledWidgetItemsResult = result.notFilledWidgetItems
                    if (notFilledWidgetItemsResult != null && notFilledWidgetItemsResult.isNotEmpty())
                        notFilledWidgetItems.addAll(notFilledWidgetItemsResult)

                    val invalidWidgetItemsResult = result.invalidWidgetItems
                    if (invalidWidgetItemsResult != null && invalidWidgetItemsResult.isNotEmpty())
                        invalidWidgetItems.addAll(invalidWidgetItemsResult)

                    // Starts at VALID, takes the first non-valid code and keeps it while later
                    // codes match; once two different non-valid codes are seen it becomes and
                    // stays INVALID_NOT_FILLED.
                    resultStatus = if (WidgetResult.ResultStatus.VALID == resultStatus || resultStatus == result.resultCode)
                        result.resultCode
                    else
                        WidgetResult.ResultStatus.INVALID_NOT_FILLED

                    // Unlike valid fields, invalid ones store no footer and add nothing to the
                    // label.
                    if (result.isInvalid()) {
                        Logger.i(
                            Pair.create("ProcessValidator", "validate"),
                            "MY_BUSINESS",
                            "widget " + widget.label + " is invalid"
                        )
                        try {
                            // the data entry is saved even if it's invalid
                            valuesForm.put(widget.uuid, result.resultData)
                        } catch (e: JSONException) {
                            Logger.e(
                                Pair.create("ProcessValidator", "validate"),
                                e,
                                "MY_BUSINESS",
                                "error occurred when try to create json values"
                            )
                        }

                    } else {
                        // Not-filled fields store no value; this branch only logs.
                        if (result.isNotFilled()) {
                            Logger.i(
                                Pair.create("ProcessValidator", "validate"),
                                "MY_BUSINESS",
                                "widget " + widget.label + " is not filled"
                            )
                        } else if (result.isNotFilledOrInValid()) {
                            Logger.i(
                                Pair.create("ProcessValidator", "validate"),
                                "MY_BUSINESS",
                                ("widget " + widget.label + " have " + notFilledWidgetItemsResult?.size
                                        + " subWidgets not filled and " + invalidWidgetItemsResult?.size + " subWidgets invalid")
                            )
                        }
                    }
                } catch (e: Exception) {
                    Logger.e(
                        Pair.create("ProcessValidator", "validate"),
                        e,
                        "MY_BUSINESS",
                        "An error occurred when trying to validate widget values"
                    )
                }
            }
        }
        // fall back to the process name and keep at most 255 characters
        val resultLabel = (if (newLabel.isEmpty()) processName else newLabel).take(255)

        // The values hold data from both valid and invalid fields, and the two item lists gather
        // sub-items from every non-valid field across all blocks.
        return ValidationResult(
            resultLabel,
            resultStatus,
            valuesForm,
            notFilledWidgetItems,
            invalidWidgetItems
        )
    }
}

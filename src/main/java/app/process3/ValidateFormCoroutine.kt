/*
 * Validates the process stack's form against the current process name and passes every result to
 * the callback. Only a valid result stores its name back, and with no stack the callback is never
 * called.
 */
package app.process3

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ValidationResult

suspend fun validateFormCoroutine(
    node: ProcessFormModelView,
    reportValidationError: Boolean,
    onValidateFormDone: (ValidationResult) -> Unit,
) {
    val context = node.processStack?.run {
        validateForm(node.processName.value!!, reportValidationError)
    }
    context?.let {
        if (it.isValid()) {
            node.mutableProcessName.setValue(it.processName)
        }
        onValidateFormDone(it)
    }
}

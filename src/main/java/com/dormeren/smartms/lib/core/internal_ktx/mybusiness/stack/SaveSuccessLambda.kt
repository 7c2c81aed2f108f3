/*
 * On a successful save, logs at warning level, stores the recipients holder's current element in
 * processStack, then hands the validated process name to onSuccess.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ValidationResult
import kotlin.jvm.internal.Ref

// Stores the recipients of a saved process and notifies success
private class SaveSuccessLambda(
    val processStack: ProcessStackImpl, val recipients: Ref.ObjectRef<Array<String>?>,
    val onSuccess: ((name: String) -> Unit)?, val validationResult: ValidationResult
) : () -> Unit {
    override fun invoke() {
        STWLoggerHelper.LOGGER.w(
            Pair.create("ProcessStackImpl", "saveProcess"),
            "MY_BUSINESS",
            "save process success "
        )
        // The element is read only now, so a value put into the holder after construction is the
        // one stored; null is stored as is.
        processStack.savedRecipients = recipients.element
        // Runs after the store, so onSuccess already sees the new savedRecipients.
        onSuccess?.invoke(validationResult.processName)
    }
}

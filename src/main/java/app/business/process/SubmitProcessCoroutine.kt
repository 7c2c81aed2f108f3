/*
 * Runs the submit flow for one ProcessStackImpl as a chain of guards that stops at the first
 * failure and reports it to errorCallback on the main dispatcher. The checks run in order: the
 * stack is alive, an auto-routed form has a current step, the form validates with non-null values,
 * and StackHelper accepts the recipients. Only then does an IO task run on the recipients,
 * followed by submitProcess on the IO dispatcher.
 */
package app.business.process

import android.content.Context
import android.util.Pair
import app.async.tasks.SuspendTask
import app.messaging2.MyBusinessErrorNotifier
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.submitProcess
import kotlinx.coroutines.CoroutineScope
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ValidationResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SubmitProcessCoroutine(
    private val processStack: ProcessStackImpl,
    private val processName: String?,
    private val recipients: List<String>?,
    private val context: Context,
    private val successCallback: () -> Unit,
    private val errorCallback: ((MyBusinessError) -> Unit)?
) {
    /**
     * Must be called from a coroutine, and each early return follows its error delivery, so
     * successCallback is passed on only when every check passes.
     */
    suspend fun submit() {
        if (!processStack.isAlive()) {
            // The notifier with code 27 is cast to a suspend block and run on Main, so the
            // callback sees the failure on the main dispatcher.
            withContext(Dispatchers.Main, MyBusinessErrorNotifier(errorCallback, null, 27) as suspend CoroutineScope.() -> Any?)
            return
        }

        val isAutoRouting   = processStack.processForm.isAutoRoutingEnabled
        val currentStep     = processStack.processForm.currentStep
        // Auto-routing with no current step stops here; without auto-routing, a null step is let
        // through to the recipient check.
        if (isAutoRouting && currentStep == null) {
            withContext(Dispatchers.Main, SubmitNotAuthorized(errorCallback, null) as suspend CoroutineScope.() -> Any?)
            return
        }

        // Precedence is processName, then the process label, then the form label; for example, a
        // null processName and a process label of "Leave" give "Leave".
        val label = when {
            processName != null        -> processName
            processStack.process.label != null -> processStack.process.label!!
            else                       -> processStack.processForm.label
        }

        val validationResult: ValidationResult? = processStack.validateForm(label, false)
        // A null result is treated the same as an invalid one.
        if (validationResult == null || !validationResult.isValid()) {
            STWLoggerHelper.LOGGER.w(Pair.create("ProcessStackImpl", "submit"), "MY_BUSINESS", "Process validation failed!")
            withContext(Dispatchers.Main, MyBusinessErrorNotifier(errorCallback, null, 28) as suspend CoroutineScope.() -> Any?)
            return
        }

        val values = validationResult.values
        if (values == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("ProcessStackImpl", "submit"), "MY_BUSINESS", "Process values is null!")
            withContext(Dispatchers.Main, MyBusinessErrorNotifier(errorCallback, null, 29) as suspend CoroutineScope.() -> Any?)
            return
        }

        val autoRoutingInner    = processStack.processForm.isAutoRoutingEnabled
        val currentStepInner    = processStack.processForm.currentStep
        // The routing state is read again after validation and passed to StackHelper, whose null
        // return rejects the recipients.
        val recipientsToSubmit  = StackHelper.validateSubmitRecipients(recipients, currentStepInner, autoRoutingInner)

        // Case 0 of ErrorReportingCoroutine delivers the invalid-recipients error.
        if (recipientsToSubmit == null) {
            withContext(Dispatchers.Main) {
                ErrorReportingCoroutine(errorCallback, 0).report()
            }
            return
        }

        // This IO task runs to completion before the submit starts.
        withContext(Dispatchers.IO, SuspendTask(recipientsToSubmit, context, null, 11))

        // The list becomes an array only after it has passed the checks, because submitProcess
        // takes an array.
        val recipientArray = recipientsToSubmit.toTypedArray()
        val processUUID = processStack.processUUID

        withContext(Dispatchers.IO) {
            // The lambda forwards submission errors, so a null errorCallback simply drops them.
            submitProcess(processUUID, context, { errorCallback?.invoke(it) }, label, values, recipientArray, successCallback)
        }
    }
}

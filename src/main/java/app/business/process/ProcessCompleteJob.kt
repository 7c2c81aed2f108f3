/*
 * Completes a process after a fixed series of checks: the stack must be alive, auto routing must
 * not be on while a current step is set, and the form must validate to non-null values. It then
 * gathers recipients, runs a task over them and calls completeProcess, both on the IO dispatcher.
 * Every early exit hands onFailure to a reporter run on the main dispatcher, while onSuccess
 * reaches only completeProcess.
 */
package app.business.process

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import android.content.Context
import android.util.Pair
import app.async.tasks.SuspendTask
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.completeProcess
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.RecipientModel
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ValidationResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ProcessCompleteJob(
    private val stack: ProcessStackImpl,
    private val additionalProcessLabel: String?,
    private val additionalRecipients: List<RecipientModel>?,
    private val context: Context,
    private val onSuccess: () -> Unit,
    private val onFailure: (MyBusinessError?) -> Unit,
) {
    suspend operator fun invoke() {
        if (!stack.isAlive()) {
            withContext(Dispatchers.Main) { ErrorReportingCoroutine(onFailure, 2).report() }
        } else if (stack.processForm.isAutoRoutingEnabled && stack.processForm.currentStep != null) {
            // Completion is refused here; CompleteNotAuthorized receives onFailure and runs as the
            // withContext block on the main dispatcher.
            withContext(
                Dispatchers.Main,
                CompleteNotAuthorized(onFailure, null) as suspend CoroutineScope.() -> Any?,
            )
        } else {
            // a label passed in takes precedence over the process label
            var processLabel = stack.processForm.label
            if (additionalProcessLabel != null) {
                processLabel = additionalProcessLabel
            } else if (stack.process.label != null) {
                // Reached only when no label is passed in, so the form label from above survives
                // only if the process label is null too.
                processLabel = stack.process.label!!
            }

            // Only the validity and values of the result are used; completeProcess gets
            // processLabel, not any label the result holds.
            val validationResult: ValidationResult? = stack.validateForm(processLabel, true)
            // A null result takes the same failure branch as an invalid one.
            if (validationResult != null && validationResult.isValid()) {
                val values: JSONObject? = validationResult.values
                if (values != null) {
                    val isAutoRoutingEnabled = stack.processForm.isAutoRoutingEnabled
                    val autoRoutingModel = stack.processForm.autoRoutingModel
                    val completeRecipientModels = autoRoutingModel?.completeRecipients
                    // The set drops duplicate recipients as judged by RecipientModel equality.
                    val recipientModels: HashSet<RecipientModel> = HashSet()
                    if (additionalRecipients != null) {
                        recipientModels.addAll(additionalRecipients)
                    }
                    // Routing recipients replace the additional ones rather than joining them; two
                    // additional and three routing recipients leave three.
                    if (isAutoRoutingEnabled && completeRecipientModels != null) {
                        recipientModels.clear()
                        recipientModels.addAll(completeRecipientModels)
                    }

                    // withContext suspends until this task finishes, so it completes before the
                    // set is converted below.
                    withContext(
                        Dispatchers.IO,
                        SuspendTask(recipientModels, context, null, 11),
                    )

                    val recipients = RecipientUtils.toRecipientArray(recipientModels)

                    // completeProcess receives both callbacks and decides which one fires.
                    withContext(Dispatchers.IO) {
                        completeProcess(stack.processUUID, context, onFailure, processLabel, values, recipients, onSuccess)
                    }
                } else {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("ProcessStackImpl", "complete"),
                        "MY_BUSINESS",
                        "Process values is null!",
                    )
                    withContext(Dispatchers.Main) { ErrorReportingCoroutine(onFailure, 4).report() }
                }
            } else {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("ProcessStackImpl", "complete"),
                    "MY_BUSINESS",
                    "Process validation failed!",
                )
                withContext(Dispatchers.Main) { ErrorReportingCoroutine(onFailure, 3).report() }
            }
        }
    }
}

/*
 * Saves the process held by a process stack. It checks that the stack is alive, returns quietly if
 * nothing changed (when asked to check), rejects an empty name, validates the form, and then runs
 * saveProcess on the IO dispatcher. Failures before saveProcess are reported on the main
 * dispatcher through ErrorReportingCoroutine with codes 7, 8 or 9. The success path goes to an
 * ActionDispatcher with tag 0, which stores the recipient array on the stack and calls onSaved.
 */
package app.business.process

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.saveProcess
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ValidationResult
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.jvm.internal.Ref
import app.util.ResultLambda

/**
 * Must be called from a coroutine. The unchanged-form return calls neither onFailure nor onSaved.
 */
suspend fun saveProcessCoroutine(
    processStack: ProcessStackImpl,
    processName: String,
    checkChanges: Boolean,
    recipients: List<*>?,
    context: Context,
    onFailure: ((Any?) -> Unit)?,
    onSaved: ((Any?) -> Unit)?    // may be null

) {
    if (!processStack.isAlive()) {
        withContext(Dispatchers.Main) { ErrorReportingCoroutine(onFailure, 7).report() }
        return
    }

    if (checkChanges) {
        val process = processStack.process
        val processForm = processStack.processForm
        // The save is skipped only when the name matches the current label and the form reports no
        // changes. A different name always continues.
        if (process.label == processName && !processForm.haveChanges()) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("ProcessStackImpl", "saveProcess"),
                "MY_BUSINESS",
                "Abort operation since no changes detected"
            )
            return
        }
    }
    if (processName.isEmpty()) {
        STWLoggerHelper.LOGGER.w(
            Pair.create("ProcessStackImpl", "saveProcess"),
            "MY_BUSINESS",
            "The process name is empty"
        )
        withContext(Dispatchers.Main) { ErrorReportingCoroutine(onFailure, 8).report() }
        return
    }
        val validateForm: ValidationResult= ProcessValidator.validateForm(processStack.processForm, processName, false, -1, processStack.process.currentVersion)
        val values: JSONObject?=validateForm.values;
        if (values == null){
            Logger.w(Pair.create("ProcessStackImpl","saveProcess"), "MY_BUSINESS_PROCESS","values is empty");
            withContext(Dispatchers.Main) { ErrorReportingCoroutine(onFailure, 9).report() }

        } else{
            // The ref starts from the recipients saved by an earlier save and is replaced only
            // when a list is passed. The HashSet drops duplicate entries before conversion.
            val ref: Ref.ObjectRef<Array<String>?> = Ref.ObjectRef()
            ref.element = processStack.savedRecipients
            val hashSet: HashSet<Any?> = HashSet()
            if (recipients != null) {
                hashSet.addAll(recipients)
                ref.element = RecipientUtils.toRecipientArray(hashSet)
            }
            val processUUID: String?= processStack.processUUID
            val processName1: String?=validateForm.processName
            val element: Array<String>?=ref.element
            // The dispatcher shares this ref, so its tag 0 branch stores on the stack the same
            // array that was sent.
            val dispatcher: ActionDispatcher = ActionDispatcher(processStack,ref,onSaved,validateForm,0)
            val listener: ResultLambda = ResultLambda(7,onFailure)
            withContext(Dispatchers.IO) {
                // processUUID must be non-null or the !! throws before saveProcess runs. The
                // listener and the dispatcher are passed as lambdas that forward to them.
                saveProcess(processUUID!!, context, { listener(it) }, processName1, values, element, { dispatcher() })
            }
        }

}

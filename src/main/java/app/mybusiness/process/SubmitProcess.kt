/*
 * Validates a submit request for a stored process and, if every check passes, sends a "submit"
 * step with the given values to the recipients. run checks in this order: a non-empty UUID, an
 * existing process row, ownership, no sync in progress, a non-empty name, and the values. The
 * first failed check reports an ErrorCodes value through MyBusinessErrorNotifier on the main
 * dispatcher and returns. Once all checks pass, the recipients go to SearchContactManager, the
 * process fields are applied through ContactMapper2, and WakeLockManager sends the step with a
 * SubmitProcessCallback that wraps both callbacks.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import app.media.WakeLockManager
import com.dormeren.smartms.lib.core.service.SearchContactManager
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * resultCallback receives either an error from MyBusinessErrorNotifier or the send result;
 * completeCallback is only handed to SubmitProcessCallback.
 */
class SubmitProcess(
    private val context: Context,
    private val processUUID: String,
    private val processName: String,
    private val values: JSONObject,
    private val recipients: Array<String>,
    private val resultCallback: (Any) -> Unit,
    private val completeCallback: () -> Unit
) {

    suspend fun run() {
        if (processUUID.isEmpty()) {
            Logger.w(
                Pair.create("ProcessManager", "submitProcess"),
                "MY_BUSINESS_PROCESS", "processUUID is empty"
            )

            // Errors are reported on the main dispatcher, so the callback runs there and run
            // resumes only after it returns.
            withContext(Dispatchers.Main) {
                MyBusinessErrorNotifier(
                    resultCallback,
                    ErrorCodes.SUBMIT_PROCESS_ARGUMENTS
                ).notify()
            }
            return
        }
        val itemProcess = DatabaseProvider.getInstance(context).processDao().getProcess(processUUID)
        if (itemProcess == null) {
            Logger.w(
                Pair.create("ProcessManager", "submitProcess"),
                "MY_BUSINESS_PROCESS", "processItem is null"
            )
            withContext(Dispatchers.Main) {
                MyBusinessErrorNotifier(resultCallback, ErrorCodes.PROCESS_NOT_FOUND)
                    .notify()
            }
            return
        }

        // Only an iOwn value of 0 is rejected; any other value counts as owned.
        if (itemProcess.iOwn == 0) {
            Logger.w(
                Pair.create("ProcessManager", "submitProcess"),
                "MY_BUSINESS_PROCESS", "Ignore submit process since process not owned by user"
            )
            withContext(Dispatchers.Main) {
                MyBusinessErrorNotifier(
                    resultCallback,
                    ErrorCodes.PROCESS_NOT_OWNED
                ).notify()
            }
            return
        }
        // A null sync flag is treated like a sync in progress; only a value of exactly 0 lets the
        // submit continue.
        if (itemProcess.syncInProgress == null || itemProcess.syncInProgress != 0) {
            Logger.i(
                Pair.create("ProcessManager", "submitProcess"),
                "MY_BUSINESS_PROCESS", "ignore submit : process item is sync true"
            )
            withContext(Dispatchers.Main) {
                MyBusinessErrorNotifier(
                    resultCallback,
                    ErrorCodes.PROCESS_SYNC_IN_PROGRESS
                ).notify()
            }
            return
        }

        if (processName.isEmpty()) {
            Logger.w(
                Pair.create("ProcessManager", "submitProcess"),
                "MY_BUSINESS_PROCESS",
                "processName is empty"
            )
            withContext(Dispatchers.Main) {
                MyBusinessErrorNotifier(
                    resultCallback,
                    ErrorCodes.SUBMIT_PROCESS_ARGUMENTS
                ).notify()
            }
            return
        }
        if (JSONObject.NULL == values) {
            Logger.w(
                Pair.create("ProcessManager", "submitProcess"),
                "MY_BUSINESS_PROCESS",
                "values is empty"
            )
            withContext(Dispatchers.Main) {
                MyBusinessErrorNotifier(
                    resultCallback,
                    ErrorCodes.SUBMIT_PROCESS_ARGUMENTS
                ).notify()
            }
            return
        }

        // All checks have passed at this point; the recipients are passed to SearchContactManager
        // before the step is sent.
        SearchContactManager.getInstance()
            .handleAddSearchContact(SdkEnvironment.getContext(), recipients)

        val valuesString = values.toString()
        // The process fields are applied with the name and the serialized values before the step
        // goes out.
        ContactMapper2.applyProcessFields(context, itemProcess, processName, valuesString)
        val callback =
            SubmitProcessCallback(onDone = completeCallback, onResult = resultCallback)
        // The step is sent as "submit"; its outcome arrives through the callback, not through
        // run's return.
        WakeLockManager(context, callback).sendNewProcessStepWithRecipients("submit", processUUID, values.toString(), recipients)
    }
}

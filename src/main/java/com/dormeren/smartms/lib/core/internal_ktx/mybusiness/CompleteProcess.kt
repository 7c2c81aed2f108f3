/*
 * Validates and submits the completion of an existing process. The checks run in this order: a
 * non-empty UUID, a stored process row, ownership (iOwn not 0), no sync in progress
 * (syncInProgress equal to 0), a non-empty name and non-null values. Each failed check logs a
 * message and reports a MyBusinessError through onError on the main dispatcher, mostly through
 * small helper functions, and then returns. When every check passes, the recipients are registered
 * as search contacts and the values are saved as draft data. A "complete" step then goes to
 * WakeLockManager with a ProcessCompletionCallback, which later forwards the outcome to onError or
 * onSuccess.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import android.content.Context
import android.util.Pair
import core.SdkEnvironment
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import com.dormeren.smartms.lib.core.service.SearchContactManager
import app.media.WakeLockManager
import app.mybusiness.MyBusinessManager

suspend fun completeProcess(
    processUUID: String,
    context: Context,
    onError: ((MyBusinessError) -> Unit)?,
    processName: String?,
    values: JSONObject?,
    recipients: Array<String>?,
    onSuccess: (() -> Unit)?
) {
    // An empty UUID is rejected before any database access, and this path builds its error inline
    // with code 1.
    if (processUUID.isEmpty()) {
        Logger.w(
            Pair.create("ProcessManager", "completeProcess"),
            "MY_BUSINESS_PROCESS",
            "processUUID is empty"
        )
        withContext(Dispatchers.Main) {
            onError?.invoke(
                MyBusinessError(
                    1,
                    "processUUID is empty",
                    null
                )
            )
        }
        return
    }
    val processItem = DatabaseProvider.database(context).processDao().getProcess(processUUID)
    if (processItem != null) {
        // Only an iOwn of exactly 0 is rejected, and every other value counts as owned.
        if (processItem.iOwn == 0) {
            Logger.w(
                Pair.create("ProcessManager", "completeProcess"),
                "MY_BUSINESS_PROCESS",
                "Ignore complete process since process not owned by user"
            )
            withContext(Dispatchers.Main) {
                completeProcessNotOwner(onError)
            }
            return
        }

        // Completion goes ahead only when syncInProgress converts to 0. A null value fails this
        // comparison, so it falls to the else branch and is reported as a sync in progress.
        if (processItem.syncInProgress?.toInt() == 0) {
            if (processName.isNullOrEmpty()) {
                Logger.w(
                    Pair.create("ProcessManager", "completeProcess"),
                    "MY_BUSINESS_PROCESS",
                    "processName is empty"
                )
                withContext(Dispatchers.Main) {
                    completeProcessEmptyName(onError)
                }
                return
            }
            // Both a Kotlin null and the JSONObject.NULL sentinel count as missing. An empty
            // JSONObject passes and is sent as "{}".
            if (values == null || values == JSONObject.NULL) {
                Logger.w(
                    Pair.create("ProcessManager", "completeProcess"),
                    "MY_BUSINESS_PROCESS",
                    "values is empty"
                )
                withContext(Dispatchers.Main) {
                    completeProcessValuesEmpty(onError)
                }
                return
            }
            SearchContactManager.handleAddSearchContact(SdkEnvironment.sdkState.context, recipients)
            // The values are serialized once, so the saved draft and the sent step carry the same
            // string.
            val processValues = values.toString()
            // The draft is saved before the step is handed to WakeLockManager. A failure reported
            // later through the callback does not undo this save here.
            MyBusinessManager.getInstance().saveProcessDraftData(context, processUUID, processName, processValues)
            WakeLockManager(
                context,
                ProcessCompletionCallback(onError, onSuccess)
            ).sendNewProcessStepWithRecipients(
                "complete",
                processUUID,
                processValues,
                recipients
            )
        } else {
            Logger.i(
                Pair.create("ProcessManager", "completeProcess"),
                "MY_BUSINESS_PROCESS",
                "ignore complete : process item is sync true"
            )
            withContext(Dispatchers.Main) {
                completeProcessSyncInProgress(onError)
            }
        }
    } else {
        Logger.w(
            Pair.create("ProcessManager", "completeProcess"),
            "MY_BUSINESS_PROCESS",
            "processItem is null"
        )
        withContext(Dispatchers.Main) {
            completeProcessNotFound(onError)
        }
    }
}

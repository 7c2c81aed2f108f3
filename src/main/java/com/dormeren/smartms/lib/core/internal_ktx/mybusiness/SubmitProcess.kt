/*
 * Validates a request to submit a business process and then sends a "submit" step for it,
 * reporting the outcome through optional callbacks. The checks run in a fixed order: UUID, stored
 * record, ownership, sync state, name and values. The first check that fails logs a message, calls
 * onError with a MyBusinessError on the main dispatcher and returns. When every check passes, the
 * recipients go to SearchContactManager, the name and values are saved as draft data, and a
 * WakeLockManager sends the step. Its listener later reports success or failure.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import android.content.Context
import android.util.Pair
import app.mybusiness.MyBusinessManager
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.logger.Logger
import app.media.WakeLockManager
import app.recipients.ProgressListener
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import database.DatabaseProvider
import org.json.JSONObject
import com.dormeren.smartms.lib.core.service.SearchContactManager

/**
 * Must be called from a coroutine. The database lookup runs on the caller's dispatcher, because
 * only the early error callbacks are wrapped in withContext.
 */
public suspend fun submitProcess(
    processUUID: String,
    context: Context,
    onError: ((MyBusinessError) -> Unit)?,
    processName: String?,
    values: JSONObject?,
    recipients: Array<String>?,
    onSuccess: (() -> Unit)?
) {
    // An empty UUID is rejected with code 1 before any database lookup is made.
    if (processUUID.isEmpty()) {
        Logger.w(
            Pair.create("ProcessManager", "submitProcess"),
            "MY_BUSINESS_PROCESS",
            "processUUID is empty"
        )
        // Switching to Main lets callers update UI state directly from onError. A null onError
        // simply skips the call.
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
    // A null result means no stored process has this UUID. That case is handled by the final else
    // branch, which reports code 1.
    val processItem =
        DatabaseProvider.getDatabase(context).processDao().getProcess(processUUID)

    if (processItem != null) {

        // Only an iOwn of exactly 0 is rejected here; any other value passes.
        if (processItem.iOwn == 0) {
            Logger.w(
                Pair.create("ProcessManager", "submitProcess"),
                "MY_BUSINESS_PROCESS",
                "Ignore submit process since process not owned by user"
            )
            withContext(Dispatchers.Main) {
                onError?.invoke(
                    MyBusinessError(
                        5,
                        "Cannot submit process while user is not the owner",
                        null
                    )
                )
            }
            return
        }

        // Submission is allowed only when syncInProgress is exactly 0; a null value is treated the same
        // as a pending synchronization and rejected with code 5.
        if (processItem.syncInProgress == null || processItem.syncInProgress != 0) {
            Logger.i(
                Pair.create("ProcessManager", "submitProcess"),
                "MY_BUSINESS_PROCESS",
                "ignore submit : process item is sync true"
            )
            withContext(Dispatchers.Main) {
                onError?.invoke(
                    MyBusinessError(
                        5,
                        "Process synchronization in progress",
                        null
                    )
                )
            }
            return
        }

        // The name is checked before the values, so if both are missing only the name error is
        // reported.
        if (processName.isNullOrEmpty()) {
            Logger.w(
                Pair.create("ProcessManager", "submitProcess"),
                "MY_BUSINESS_PROCESS",
                "processName is empty"
            )
            withContext(Dispatchers.Main) {
                onError?.invoke(
                    MyBusinessError(
                        1,
                        "Process name is empty!",
                        null
                    )
                )
            }
            return
        } else if (values == null || JSONObject.NULL == values) {
            Logger.w(
                Pair.create("ProcessManager", "submitProcess"),
                "MY_BUSINESS_PROCESS",
                "values is empty"
            )
            withContext(Dispatchers.Main) {
                onError?.invoke(
                    MyBusinessError(
                        1,
                        "values is empty!",
                        null
                    )
                )
            }
            return
        }
        //Remove not selected recipients from process
        SearchContactManager.handleAddSearchContact(
            SdkEnvironment.sdkState.context,
            recipients
        )

        val processValues = values.toString()
        // The draft save is requested before the step is sent, so it happens whether or not the
        // submission later succeeds.
        MyBusinessManager.getInstance().saveProcessDraftData(context, processUUID, processName, processValues)
        // The listener callbacks are not wrapped in withContext. Unlike the earlier errors,
        // onSuccess and onError here run on whichever thread WakeLockManager calls them from.
        WakeLockManager(context, object : ProgressListener {
            override fun onStart() {
                Logger.i(
                    Pair.create("ProcessManager", "submitProcess"),
                    "MY_BUSINESS_PROCESS",
                    "Start process submission"
                )
            }

            override fun onFinish() {
                Logger.i(
                    Pair.create("ProcessManager", "submitProcess"),
                    "MY_BUSINESS_PROCESS",
                    "Submit process finished"
                )
                // This is the only place onSuccess is called. None of the validation paths above
                // ever reach it.
                onSuccess?.invoke()
            }

            override fun onFailed() {
                Logger.w(
                    Pair.create("ProcessManager", "submitProcess"),
                    "MY_BUSINESS_PROCESS",
                    "Invalid recipients!"
                )
                // A failed send uses code 5, the same code as the ownership and sync rejections,
                // so only the message text separates these cases.
                onError?.invoke(
                    MyBusinessError(
                        5,
                        "Process Validation failed",
                        null
                    )
                )
            }
        }).sendNewProcessStepWithRecipients(
            "submit",
            processUUID,
            values.toString(),
            recipients
        )
    } else {
        // Reached only when the UUID is non-empty but no stored process matches it.
        Logger.w(
            Pair.create("ProcessManager", "submitProcess"),
            "MY_BUSINESS_PROCESS",
            "processItem is null"
        )
        withContext(Dispatchers.Main) {
            onError?.invoke(
                MyBusinessError(
                    1,
                    "Process not found!",
                    null
                )
            )
        }
    }
}

/*
 * Forwards a completed process and reports the outcome to an optional STWForwardProcessCallback.
 * It checks that the UUID is non-empty, that the row exists and that its status is 3, then hands
 * the work to the ForwardProcessManager singleton. Validation errors reach the callback on the
 * main dispatcher. Results from ForwardProcessManager are passed on without a dispatcher switch,
 * so they arrive on whatever thread it calls back on.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import process.ForwardProcessManager
import process.ForwardProcessManager.ForwardProcessCallback
import database.DatabaseProvider

import android.content.Context
import android.net.Uri
import android.util.Pair

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWForwardProcessCallback
import com.dormeren.smartms.lib.logger.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The function is suspend only so that validation errors can switch to Dispatchers.Main. The
 * database read runs on the caller's dispatcher.
 */
suspend fun forwardProcessAction(
    processUUID: String,
    context: Context,
    callback: STWForwardProcessCallback?
) {
    if (processUUID.isEmpty()) {
        val message = "processUUID is empty"
        Logger.w(
                Pair.create(
                    "ProcessManager",
                    "forwardProcess"
                ), "MY_BUSINESS_PROCESS", message
        )
        // When callback is null, each outcome is only logged.
        withContext(Dispatchers.Main) {
            callback?.error(
                    MyBusinessError(1, "processUUID is empty", null)
            )
        }
        return
    }

    val processItem =
        DatabaseProvider.getInstance(context).processDao().getProcess(processUUID)
    if (processItem == null) {
        val message = "processItem is null"
        Logger.w(
                Pair.create(
                    "ProcessManager",
                    "forwardProcess"
                ), "MY_BUSINESS_PROCESS", message
        )
        withContext(Dispatchers.Main) {
            callback?.error(MyBusinessError(1, "Process not found!", null))
        }
        return
    }

    // only completed processes (status 3) can be forwarded
    if (3 != processItem.status) {
        // Any status other than 3 is rejected with code 5.
        val message = "Cannot forward process not completed"
        Logger.w(
                Pair.create(
                    "ProcessManager",
                    "forwardProcess"
                ), "MY_BUSINESS_PROCESS", message
        )
        withContext(Dispatchers.Main) {
            callback?.error(
                    MyBusinessError(5, "Cannot forward process not completed")
            )
        }
        return
    }

    // Completion is reported only through this anonymous callback, which maps its success and
    // failure onto the caller's callback.
    ForwardProcessManager.getInstance()
        .forwardProcess(processUUID, object : ForwardProcessCallback {
            // Start is only logged and is not passed to the caller.
            override fun onStart() {
                Logger.i(
                        Pair.create(
                            "ProcessManager",
                            "forwardProcess"
                        ),
                    "MY_BUSINESS_PROCESS",
                    "Forward process operation started"
                )
            }

            override fun onSuccess(uri: Uri) {
                Logger.i(
                        Pair.create(
                            "ProcessManager",
                            "forwardProcess"
                        ),
                    "MY_BUSINESS_PROCESS",
                    "Forward process finished successfully",
                    null
                )
                // Unlike the validation errors, this call is not wrapped in
                // withContext(Dispatchers.Main).
                callback?.onSuccess(uri)
            }

            override fun onFailed() {
                Logger.w(
                        Pair.create(
                            "ProcessManager",
                            "forwardProcess"
                        ),
                    "MY_BUSINESS_PROCESS",
                    "Forward process failed!"
                )
                // This uses the same code 5 as the not-completed case, so the caller has to read
                // the message to tell the two apart.
                callback?.error(
                        MyBusinessError(5, "Forward process operation failed", null)
                )
            }
        })
}

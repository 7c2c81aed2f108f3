/*
 * Builds a ProcessStackImpl for a process, and in the suspending variant registers it only once it
 * is ready. The suspending path releases any stack already held under the UUID and loads the
 * process from the repository. It builds the stack through the plain factory, with
 * IsRegisteredStack as its liveness check. A ready stack is stored in ProcessStackManager.stacks
 * and its release is tied to a lifecycle; a stack that is not ready becomes an error result.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.logger.Logger
import androidx.lifecycle.LifecycleOwner
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessMapper
import database.DatabaseProvider
import app.business.process.ProcessStackManager

/**
 * Only logs and constructs the stack; checking readiness and registering it are left to the
 * caller.
 */
internal fun createProcessStack(context: Context,
                                process: STWProcess,
                                isAlive: (ProcessStackImpl) -> Boolean): ProcessStackImpl {
    Logger.i(Pair.create("ProcessStackImpl", "ProcessStackImpl"), "MY_BUSINESS_PROCESS", "create new ProcessStack")
    return ProcessStackImpl(context, process, isAlive)
}

internal suspend fun createProcessStack(
    processUUID: String,
    context: Context,
    lifecycleOwner: LifecycleOwner?,
): ApiResult<ProcessStackImpl> {

    // This runs before the lookup, so the old stack is released even if this call then fails.
    ProcessStackManager.stacks[processUUID]?.release()

    val process = app.flow.ProcessRepository.getProcess(context, processUUID)
        ?: run {
            Logger.e(
                Pair.create("ProcessStackManager", "createProcessStack"),
                "MY_BUSINESS_PROCESS",
                "The given process does not exist in the DB!"
            )
            return ApiResult.Error(
                MyBusinessError(9, "The given process does not exist in the DB")
            )
        }

    val stack = createProcessStack(context, process, IsRegisteredStack)

    return if (stack.isReady) {
        ProcessStackManager.stacks[process.processUUID] = stack
        // With a null owner the stack is still registered, but no observer is added to release it.
        lifecycleOwner?.lifecycle?.addObserver(ReleaseOnDestroyObserver(stack))
        ApiResult.Success(stack)
    } else {
        Logger.w(
            Pair.create("ProcessStackManager", "createProcessStack"),
            "MY_BUSINESS_PROCESS",
            "Process Stack is not ready!"
        )
        // No attachment gives error 9, an attachment status of 4 gives error 10, and any other
        // status gives error 7.
        stack.processAttachment?.let {
            if (it.attachmentStatus == 4) {
                ApiResult.Error(MyBusinessError(
                    10,
                    "Cannot create the ProcessStack, because the process attachment is infected!"
                ))
            } else {
                ApiResult.Error(MyBusinessError(7, "Process Stack is not ready yet", null))
            }
        } ?: ApiResult.Error(
            MyBusinessError(
                9,
                "Process not found",
                null
            )
        )
    }
}

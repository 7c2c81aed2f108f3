/*
 * Builds the process stack for one process UUID and registers it in ProcessStackManager.stacks
 * only once it is ready. invoke first releases any stack already held for the UUID and then loads
 * the stored process record. It builds the stack on the IO dispatcher and either registers it,
 * with an optional release tied to a lifecycle, or turns the not-ready state into an error result.
 */
package app.business.process

import app.data.entity.ProcessApiHolder
import database.DatabaseProvider
import app.call.dispatch.CallbackDispatcher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import android.content.Context
import android.util.Pair
import androidx.lifecycle.LifecycleOwner
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CreateProcessStackCoroutine(
    private val context: Context,
    private val processUUID: String,
    private val lifecycleOwner: LifecycleOwner?
) {

    suspend operator fun invoke(scope: CoroutineScope): ApiResult<ProcessStackImpl> {
        // Release removes the old entry from the shared map, so the new stack replaces it rather
        // than sitting beside it. When no entry exists, the safe call makes this a no-op.
        ProcessStackManager.stacks[processUUID]?.release()
        val process =
            DatabaseProvider.getInstance(context).processDao().getProcessApiHolder(processUUID)
                ?.let { STWProcess(context, it) }
        if (process == null) {
            Logger.e(
                Pair.create("ProcessStackManager", "createProcessStack"),
                "MY_BUSINESS_PROCESS",
                "The given process does not exist in the DB!"
            )
            return ApiResult.Error(
                MyBusinessError(
                    9,
                    "The given process does not exist in the DB"
                )
            )
        }

        // The stack constructor loads the attachment and the form synchronously, so construction
        // is kept off the caller's dispatcher.
        val stack = withContext(Dispatchers.IO) {
            ProcessStackCreator(context, process, CallbackDispatcher(3) as (ProcessStackImpl) -> Boolean)()
        }
        if (stack.isReady) {
            ProcessStackManager.stacks[process.processUUID] = stack
            // ON_DESTROY has DESTROYED as its target state, so the stack is released when the
            // owner is destroyed. With a null owner, the caller must call release itself.
            lifecycleOwner?.lifecycle?.addObserver(LifecycleEventObserver { _, event -> if (Lifecycle.State.DESTROYED == event.targetState) stack.release() })
            return ApiResult.Success(stack)
        } else {
            Logger.w(
                Pair.create("ProcessStackManager", "createProcessStack"),
                "MY_BUSINESS_PROCESS",
                "Process Stack is not ready!"
            )
            // A stack with no attachment gets the same code, 9, as a missing process. An
            // attachment in any status other than 4 yields code 7.
            stack.attachment?.let { attachement ->
                // status 4: the attachment is infected
                if (attachement.attachmentStatus == 4) {
                    return ApiResult.Error(
                        MyBusinessError(
                            10,
                            "Cannot create the ProcessStack, because the process attachment is infected!"
                        )
                    )
                }
                return ApiResult.Error(
                    MyBusinessError(
                        7,
                        "Process Stack is not ready yet",
                        null
                    )
                )
            } ?: return ApiResult.Error(
                MyBusinessError(
                    9,
                    "Process not found",
                    null
                )
            )
        }
    }
}

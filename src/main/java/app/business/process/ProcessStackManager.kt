/*
 * Keeps the registry of process stacks keyed by process UUID. It caps how many may be held at
 * once, then hands creation to the createProcessStack function on the IO dispatcher.
 */
package app.business.process

import android.content.Context
import android.util.Pair
import androidx.lifecycle.LifecycleOwner
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack.createProcessStack
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.LinkedHashMap

object ProcessStackManager {

    /**
     * CreateProcessStackCoroutine adds ready stacks here, and a stack's release removes the entry
     * for its UUID.
     */
    internal val stacks = LinkedHashMap<String, STWProcessStack>()

    suspend fun createProcessStack(
        context: Context,
        processUUID: String,
        lifecycleOwner: LifecycleOwner?
    ): ApiResult<*> {
        // at most 3 stacks may be active at the same time
        if (stacks.size >= 3) {
            // The check counts every entry. With three entries present, a fourth request is
            // refused even when it names a UUID already in the map.
            Logger.w(
                Pair.create("ProcessStackManager", "createProcessStack"),
                "MY_BUSINESS_PROCESS",
                "The maximum stack instances allowed is reached"
            )
            return ApiResult.Error<Any>(
                MyBusinessError(
                    5,
                    "The maximum allowed number of active stacks at the same time is reached. " +
                            "Please be sure to release all unused stacks before"
                )
            )
        }

        return withContext(Dispatchers.IO) {
            createProcessStack(processUUID, context, lifecycleOwner)
        }
    }
}

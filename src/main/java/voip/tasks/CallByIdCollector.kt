/*
 * Looks up the call with the given id in the shared STWCallManager and emits the result exactly
 * once to the collector, even when it is null.
 */
package voip.tasks

import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import kotlinx.coroutines.flow.FlowCollector

class CallByIdCollector(
    private val callId: String
) {

    suspend fun FlowCollector<STWVCall?>.collect() {
        val call = STWCallManager.getInstance().getCallWithID(callId)
        emit(call)
    }
}

package app.probetest

import kotlinx.coroutines.withTimeout
import app.status.ConversationStatus

class ProbeTimeoutAction(
    val callback:(ConversationStatus)->Unit
) {
    suspend fun run(){
        // loads the stored state with a 3 second limit
        val prevState = withTimeout(3000) {
            probeFetch()
        }
        // The callback receives the state returned by the timed load.
        callback(prevState)
    }
}

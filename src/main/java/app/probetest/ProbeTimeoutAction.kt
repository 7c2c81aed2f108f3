package app.probetest

import Cn.E_2
import app.status.ConversationStatus

class ProbeTimeoutAction(
    val callback:(ConversationStatus)->Unit
) {
    suspend fun run(){
        // loads the stored state with a 3 second limit
        val prevState = E_2.G(3000) {
            probeFetch()
        }
        // The callback receives the state returned by the timed load.
        callback(prevState)
    }
}

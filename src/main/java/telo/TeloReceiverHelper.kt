package telo

import android.content.BroadcastReceiver
import android.content.Context

/**
 * The Telo key / PTT broadcast registration that STWTeloSystemManager.registerForTeloManagerCallback
 * builds: the caller's tag, the (terminal, context) pair it was registered with and the receiver
 * registered for the sub-LCD key and PTT actions (the Telo role of the R8-merged
 * app.webchat.DrmHelper, whose slots these were).
 */
class TeloReceiverHelper {
    @JvmField
    var tag: String? = null

    @JvmField
    var holder: Pair<FlowTerminal, Context?>? = null

    @JvmField
    var receiver: BroadcastReceiver? = null
}

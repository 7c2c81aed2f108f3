package app.dispatch3

import android.util.Pair
import app.notify2.CallsMainManager
import callsmain.IncomingCallTask
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import text.StringFormatter

/**
 * Stop event of the first call while [call] was waiting: the waiting call is then shown as a plain
 * incoming call. (Kind 14 of DispatchListener.)
 */
class FirstCallStoppedListener(
    @JvmField val firstCall: STWVCall,
    @JvmField val call: STWVCall
) : STWEventListener<STWEvent> {

    override fun onEvent(event: STWEvent) {
        STWLoggerHelper.LOGGER.d(Pair.create("CallsMainManager", "subscribeForFirstCallEvents"), "VOIP",
            StringFormatter.concat(" the first call : ", firstCall.sessionID, " is stopped"))
        // Clearing firstCall before launching means a repeated stop event finds null and starts no
        // second task.
        if (CallsMainManager.firstCall != null) {
            CallsMainManager.firstCall = null
            // The holder is created first so the launched task can reach its own Job through
            // jobRef.element once launch returns.
            val jobRef = kotlin.jvm.internal.Ref.ObjectRef<kotlinx.coroutines.Job?>()
            val mMainApplicationCoroutineScope: CoroutineScope = MainApplication.mMainApplicationCoroutineScope
            jobRef.element = mMainApplicationCoroutineScope.launch(Dispatchers.Main,
                block = IncomingCallTask(call, jobRef, null))
        }
    }
}

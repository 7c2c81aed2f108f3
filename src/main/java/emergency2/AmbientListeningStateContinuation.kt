/*
 * Launches the ambient listening message only when there is no outgoing emergency ambient
 * listening call, the alert is on for the ambient listening thread, and the action key is not 3.
 */
package emergency2

import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi

suspend fun checkAmbientListeningState(actionKey: Int) {
    val idAmbientThread = STWEmergencyApi.getEmergencyAmbientListeningThreadId()
    val hasAmbientCalls =
        STWCallManager.getInstance().outgoingEmergencyAmbientListeningCalls().isNotEmpty()
    val alertOn = STWEmergencyApi.isAlertOn(idAmbientThread ?: "")

    if (!hasAmbientCalls && alertOn && actionKey != 3) {
        launchAmbientListeningMessage()
    }
}

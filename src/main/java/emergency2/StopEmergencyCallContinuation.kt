/*
 * Stops one emergency call. With several emergency calls it picks the first one whose iAmOnHold()
 * is false, falling back to the last one. With exactly one call it stops that call, and with none
 * it does nothing.
 */
package emergency2

import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.network.voip.STWVCall

fun stopEmergencyCall() {
    val listAllEmergencyCalls = STWCallManager.getInstance().allEmergencyCalls
    val stwCall: STWVCall?
    if (listAllEmergencyCalls.size > 1) {
        // For example, with calls [A held, B not held, C not held] B is stopped; if all three are
        // held, C is stopped.
        var callToHold = listAllEmergencyCalls.find { !it.iAmOnHold() }
        if (callToHold == null)
            callToHold = listAllEmergencyCalls.last()
        stwCall = callToHold
    } else
        stwCall = listAllEmergencyCalls.firstOrNull()
    if (stwCall != null) {
        LOGGER.d(
            Pair.create("EmergencyLauncherUseCase", "stopEmergencyCall"), "EMERGENCY",
            "stop active emergency call"
        )
        STWCallManager.getInstance().stopCall(MainApplication.context, stwCall)
    }
}

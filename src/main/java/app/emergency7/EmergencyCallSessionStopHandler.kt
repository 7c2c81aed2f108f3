/*
 * Cleans up emergency-call state when a call session stops. It clears the stored call thread id if
 * the stopped session belongs to that thread, and it announces the state change when a call thread
 * id was set. It can also stop the cellular timer and hand a fallback number to the caller.
 */
package app.emergency7

import android.util.Pair
import com.dormeren.smartms.lib.core.api.call.FallbackCallback
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents
import com.dormeren.smartms.lib.core.service.EmojiMetadataHolder
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import utils.EmergencyCallUtils
import app.data.entity.ThreadEntity
import emergency3.EmergencyEventBus
import prefs.PreferenceProvider
import text.StringFormatter

suspend fun handleSessionStopped(sessionId: String?, stopCellularTimer: Boolean, eventType: Int, fallbackCallback: FallbackCallback?) {
    Logger.d(Pair.create("EmergencyCallSync", "handleSessionStopped"), "EMERGENCY", "init on session stopped")

    val currentEmergencyCallThreadId = PreferenceProvider.getPreferences().getString("EmergencyAlertCallThreadId", "") ?: ""
    Logger.d(Pair.create("EmergencyCallPrefHelper", "getEmergencyCallThreadId"), "EMERGENCY", "get Emergency Call Thread Id $currentEmergencyCallThreadId")

    // A null sessionId is looked up as an empty string. A match needs the thread's priority, as
    // text, to equal the stored call thread id.
    val currentEmergencyThreadEntity: ThreadEntity? = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).threadDao().getThreadBySessionId(sessionId ?: "")
    if (currentEmergencyThreadEntity != null && currentEmergencyThreadEntity.priority.toString() == currentEmergencyCallThreadId) {
        Logger.d(Pair.create("EmergencyCallSync", "handleSessionStopped"), "EMERGENCY", "reset preference of current EmergencyCallThreadId ")

        EmergencyCallUtils.setEmergencyAlertCallThreadId("")
    }

    // This uses the id read before the reset, so the event is still sent when this call has just
    // cleared it.
    if (StringFormatter.length(currentEmergencyCallThreadId) > 0) {
        val newEmergencyEvent = EmergencyEvents.EmergencyCallEvents.EmergencyStateChanged(0)
        EmergencyEventBus.dispatchEvent(newEmergencyEvent)
    }

    // The fallback runs only inside this branch, so with stopCellularTimer false no fallback is
    // offered, whatever eventType is.
    if (stopCellularTimer) {
        Logger.d(Pair.create("EmergencyCallSync", "handleSessionStopped"), "EMERGENCY", " stop EmergencyCellularTimer ")
        EmojiMetadataHolder.getInstance().stopEmergencyCellularTimer()

        // hand the configured fallback number to the callback for emergency calls
        if (EmergencyCallUtils.isAllowCallFallback() && eventType == 8) {
            Logger.d(Pair.create("EmergencyCallSync", "handleSessionStopped"), "EMERGENCY", " NO NETWORK ")
            val fallbackNumber = EmergencyCallUtils.getFallbackNumber()
            // With no callback, the fallback number is read and not used.
            if (fallbackCallback != null) {
                fallbackCallback.onFallback(fallbackNumber)
            }
        }
    }
}

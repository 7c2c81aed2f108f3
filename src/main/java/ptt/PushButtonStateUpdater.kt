/*
 * Maps the call's push button state to a UI event through the repository and publishes it as the
 * alert state. A null mapping leaves the alert state unchanged.
 */
package ptt

import android.content.Context
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall

internal class PushButtonStateUpdater(
    private val repository: PttRepository,
    private val context: Context,
    private val call: STWPTTCall
) {
    suspend fun update() {
        val event = repository.getPttUIEventFromFloorControlStatus(context, call.pushButtonState)
        event?.let {
            repository.alertState.value = event
        }
    }
}

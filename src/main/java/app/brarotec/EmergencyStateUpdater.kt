/*
 * Refreshes repository state in order: instant replay data, then the emergency flag, then whether
 * the current call is active.
 */
package app.brarotec

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.network.voip.FloorControlChannel

class EmergencyStateUpdater(
    private val repository: DMChannelRepository,
    private val context: Context,
    private val floorChannel: FloorControlChannel
) {

    suspend operator fun invoke() {
        repository.updateInstantReplay(context)
        repository._ready.value = floorChannel.isAnEmergency()
        // With no current call the left side is null, so this is true only if getActiveCallID also
        // returns null.
        repository.booleanState.value = repository.currentCall?.sessionIdentifier == STWCallApi.getActiveCallID()
    }

}

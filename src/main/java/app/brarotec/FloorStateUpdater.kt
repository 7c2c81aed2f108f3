/*
 * Maps a floor control channel's push button state through getPttUiEvent and publishes the result
 * to _callUiState. A null result leaves the previous state in place.
 */
package app.brarotec

import android.content.Context
import com.dormeren.smartms.lib.core.network.voip.FloorControlChannel

class FloorStateUpdater(
    private val owner: DMChannelRepository,
    private val context: Context,
    private val call: FloorControlChannel
) {

    suspend fun run() {
        val newFloorState = call.pushButtonState
        val uiEvent = owner.getPttUiEvent(context, newFloorState)
        if (uiEvent != null) {
            owner._callUiState.value = uiEvent
        }
    }
}

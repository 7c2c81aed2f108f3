/*
 * Mirrors the floor-granted timer into identifierState: each tick stores the formatted elapsed
 * time, and stopping the timer clears it to an empty string.
 */
package ptt

import com.dormeren.smartms.lib.core.api.call.FloorGrantedTimerObserver

internal class FloorTimerObserver(
    private val repository: PttRepository,
) : FloorGrantedTimerObserver {
    override fun onPocFloorTimerStopped() {
        repository.identifierState.value = ""
    }


    override fun onTickPocFloorCounter(formattedPocFloorTakenTimer: String) {
        repository.identifierState.value = formattedPocFloorTakenTimer
    }
}

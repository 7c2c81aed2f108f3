/*
 * Bundles the push-to-talk screen's observable streams and call information into one value object
 * with hand-written equality, hashing and text form. Every property is compared with ==, so two
 * instances are equal only when each pair of flows compares equal, and the optional
 * channelTailTimeDuration matches when both are null.
 */
package app.ptt3

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.Flow

class PttUiData(
    val pttStateFlow: StateFlow<*>,
    val floorProgressFlow: Flow<*>,
    val pttQueueState: StateFlow<*>,
    val pttCallInfo: PttCallInfo,
    val instantReplayState: StateFlow<*>,
    val isDirectModeActive: StateFlow<*>,
    val channelTailTimeDuration: Flow<*>?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PttUiData) return false
        return pttStateFlow == other.pttStateFlow &&
                floorProgressFlow == other.floorProgressFlow &&
                pttQueueState == other.pttQueueState &&
                pttCallInfo == other.pttCallInfo &&
                instantReplayState == other.instantReplayState &&
                isDirectModeActive == other.isDirectModeActive &&
                channelTailTimeDuration == other.channelTailTimeDuration
    }

    /**
     * Folds the properties with multiplier 31 in the same order equals checks them; a null
     * channelTailTimeDuration contributes 0, so objects that are equal always hash alike.
     */
    override fun hashCode(): Int {
        var result = pttStateFlow.hashCode()
        result = 31 * result + floorProgressFlow.hashCode()
        result = 31 * result + pttQueueState.hashCode()
        result = 31 * result + pttCallInfo.hashCode()
        result = 31 * result + instantReplayState.hashCode()
        result = 31 * result + isDirectModeActive.hashCode()
        result = 31 * result + (channelTailTimeDuration?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PTTUiData(pttStateFlow=$pttStateFlow, floorProgressFlow=$floorProgressFlow, pttQueueState=$pttQueueState, pttCallInfo=$pttCallInfo, instantReplayState=$instantReplayState, isDirectModeActive=$isDirectModeActive, channelTailTimeDuration=$channelTailTimeDuration)"
    }

}

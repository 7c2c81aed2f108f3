package app.media

/**
 * Every route call forces the lazy audio output state into existence on first use.
 */
object AudioOutputRequest {
    /**
     * These functions only forward to the shared audio output state and add no routing logic of
     * their own.
     */
    suspend fun routeToSpeaker() = AudioOutputManager.lazyAudioOutputState.value.redirectToSpeaker()
    suspend fun routeToEarpiece() = AudioOutputManager.lazyAudioOutputState.value.redirectToEarpiece()
    suspend fun routeToBluetooth() = AudioOutputManager.lazyAudioOutputState.value.redirectToBluetooth()
    suspend fun routeToWiredHeadset() = AudioOutputManager.lazyAudioOutputState.value.redirectToHeadset()
}

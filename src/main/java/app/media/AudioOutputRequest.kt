package app.media

/**
 * Every route call forces the lazy audio output state into existence on first use.
 *
 * One request is the suspend block AudioHelper / STWCallManager / BackgroundTask hand to
 * AudioOutputManager.observeAudioOutput as `new AudioOutputRequest(1, output, null)` (the first and
 * last arguments are the decompiled lambda's arity and continuation, unused): [output] 0 routes to
 * Bluetooth, 1 to the earpiece, 2 to a wired headset, 3 to the speaker — the codes the callers pick
 * (STWCallManager.redirectAudioOutputToBluetooth passes 0; AudioHelper passes 3 for "speaker on",
 * 2 when a headset is plugged, 0 when a Bluetooth accessory is connected).
 */
class AudioOutputRequest(
    @Suppress("UNUSED_PARAMETER") arity: Int,
    private val output: Int,
    @Suppress("UNUSED_PARAMETER") continuation: Any?
) : suspend () -> Unit {
    override suspend fun invoke() {
        when (output) {
            0 -> routeToBluetooth()
            1 -> routeToEarpiece()
            2 -> routeToWiredHeadset()
            else -> routeToSpeaker()
        }
    }

    /**
     * These functions only forward to the shared audio output state and add no routing logic of
     * their own.
     */
    suspend fun routeToSpeaker() = AudioOutputManager.lazyAudioOutputState.value.redirectToSpeaker()
    suspend fun routeToEarpiece() = AudioOutputManager.lazyAudioOutputState.value.redirectToEarpiece()
    suspend fun routeToBluetooth() = AudioOutputManager.lazyAudioOutputState.value.redirectToBluetooth()
    suspend fun routeToWiredHeadset() = AudioOutputManager.lazyAudioOutputState.value.redirectToHeadset()
}

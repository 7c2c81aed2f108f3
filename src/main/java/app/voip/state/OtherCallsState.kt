package app.voip.state

/**
 * What else is going on while a VoIP session waits to be accepted: another audio recording,
 * another video conference, a cellular call. WaitingVoipSessionViewModel.callStateFlow combines the
 * three flags in this order; the waiting call can be accepted only when all three are false.
 */
data class OtherCallsState(
    val audio: Boolean,
    val video: Boolean,
    val cellularCall: Boolean,
)

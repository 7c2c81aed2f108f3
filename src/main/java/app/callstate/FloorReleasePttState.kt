/*
 * Value signal for a PTT floor release, with emergency and mode flags.
 */
package app.callstate

data class FloorReleasePttState(
    @JvmField val isEmergency: Boolean,
    @JvmField val isPrearrangedGroupDenyTransmission: Boolean,
    @JvmField val pttActionMode: Int?
) : Signal()

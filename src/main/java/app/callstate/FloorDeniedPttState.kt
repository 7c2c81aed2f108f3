/*
 * Value signal for a denied PTT floor, carrying reason code, emergency and mode flags.
 */
package app.callstate

data class FloorDeniedPttState(
    @JvmField val denyReason: Int,
    @JvmField val isEmergency: Boolean,
    @JvmField val isPrearrangedGroupDenyTransmission: Boolean,
    @JvmField val pttActionMode: Int?
) : Signal()

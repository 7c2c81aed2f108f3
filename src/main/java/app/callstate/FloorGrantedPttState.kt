/*
 * Value signal for a granted PTT floor; both fields may be null.
 */
package app.callstate

data class FloorGrantedPttState(
    @JvmField val isRevoked: Boolean?,
    @JvmField val pttActionMode: Int?
) : Signal()

/*
 * Holds forwarding source, name and video capture source; either string may be null.
 */
package app.voip2

internal data class ForwardedStreamConfig(
    val forwardedFrom: String?,
    val forwardedName: String?,
    val videoCaptureSource: Int,
)

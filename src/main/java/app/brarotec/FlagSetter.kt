/*
 * A no-argument callback that marks a floor request as pending on the owning repository.
 */
package app.brarotec

class FlagSetter(
    private val owner: DMChannelRepository,
    private val kind: Int
) : () -> Unit {

    override fun invoke() {
        // Both variants raise the same flag
        when (kind) {
            0 -> owner.pendingFloorRequest = true
            else -> owner.pendingFloorRequest = true
        }
    }
}

/*
 * Applies one status-view change to the walkie-talkie view by action code. Code 0 shows the
 * no-network message, 1 replays the view's pendingAction, and anything else shows the on-hold
 * message, each message with an empty subtitle.
 */
package app.walkietalkie.view

import com.dormeren.smartms.R

import com.dormeren.smartms.call.features.walkietalkie.view.VoIPWalkiesTalkieView

internal class WalkieTalkieStateAction(
    private val view: VoIPWalkiesTalkieView,
    private val action: Int
) : () -> Unit {

    override fun invoke() {
        when (action) {
            0 -> {
                view.binding.statusView.setTitle(view.context.getString(R.string.message_no_network))
                view.binding.statusView.setSubtitle("")
            }
            1 -> {
                // When no pending action is stored, nothing happens.
                if (view.pendingAction != null) {
                    view.pendingAction?.invoke()
                }
            }
            else -> {
                view.binding.statusView.setTitle(view.context.getString(R.string.message_on_hold))
                view.binding.statusView.setSubtitle("")
            }
        }
    }
}

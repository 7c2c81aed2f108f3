/*
 * Writes the duration_prefix string, formatted with the message, into the duration text, and does
 * nothing if the fragment has no context.
 */
package app.settings

import com.dormeren.smartms.R

class SetMessageCoroutine(
    private val fragment: InstantReplayDetailFragment,
    private val message: String?
) {
    fun invokeSuspend() {
        fragment.context?.let {
            fragment.binding.durationText.text =
                it.resources.getString(
                    R.string.duration_prefix,
                    message
                )
        }
    }
}

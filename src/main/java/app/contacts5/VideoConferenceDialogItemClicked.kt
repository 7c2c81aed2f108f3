/*
 * A contact filter event that carries the context of a video conference dialog click. Two events
 * are equal only when their contexts are equal, and the hash follows the context.
 */
package app.contacts5

import android.content.Context

internal class VideoConferenceDialogItemClicked(
    val context: Context,
) : ContactFilterBase() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoConferenceDialogItemClicked) return false

        if (context != other.context) return false

        return true
    }

    override fun hashCode(): Int {
        return context.hashCode()
    }

    override fun toString(): String {
        return "OnVideoConferenceDialogItemClicked(context=$context)"
    }
}

/*
 * Diff rules for participant lists: rows match by identifier, and unchanged contents need full
 * data-class equality.
 */
package viewholders

import androidx.recyclerview.widget.DiffUtil

object ParticipantDiffCallback: DiffUtil.ItemCallback<UiParticipant>() {
    override fun areItemsTheSame(oldItem: UiParticipant, newItem: UiParticipant): Boolean =
        if (oldItem is UiParticipant && newItem is UiParticipant) {
            oldItem.identifier == newItem.identifier
        } else false

    /**
     * Contents also count as changed when the guest flags differ; a null contact gives null, which
     * equals only another null.
     */
    override fun areContentsTheSame(oldItem: UiParticipant, newItem: UiParticipant): Boolean =
        (oldItem is UiParticipant && newItem is UiParticipant
                && oldItem == newItem) &&
                oldItem.stwContact?.isGuest == newItem.stwContact?.isGuest
}

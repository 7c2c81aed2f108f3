/*
 * Reacts to a list change by calling updateCombinedLiveData with the recipients, groups and target
 * holders; only whether the list is null matters, since its contents are not passed on.
 */
package app.conversation

import androidx.lifecycle.Y_2

class LiveDataObserver(
    val recipientsLiveData: Y_2<String>,
    val groupsLiveData: Y_2<String>,
    val target: Y_2<HashSet<Long>>,
    val kind: Int
) : Function1<List<String>?, Unit> {
    override fun invoke(p1: List<String>?) {
        when (kind) {
            0 -> p1?.let { updateCombinedLiveData(recipientsLiveData, groupsLiveData, target) }

            else -> p1?.let { updateCombinedLiveData(recipientsLiveData, groupsLiveData, target) }

        }

    }
}

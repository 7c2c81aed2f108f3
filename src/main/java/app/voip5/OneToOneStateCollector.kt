package app.voip5

import app.dispatch2.OneToOneContactSelectedCollector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filter
import voip.viewmodel.BaseVoipOneToOneViewModel

/**
 * Run a coroutine to observe [BaseVoipOneToOneViewModel.participantsFlow], the one-to-one call's
 * (identifier, contact) pair: each resolved pair reaches the activity's onContactSelected through
 * OneToOneContactSelectedCollector. The pairs the repository holds while no contact is known yet
 * ((null, null) at first, then (identifier, null) while the lookup runs) are skipped, since it
 * needs both halves. BaseVoipActivity starts it only when its view model is a one-to-one one.
 */
class OneToOneStateCollector(private val activity: BaseVoipActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        (activity.baseVoipViewModel as BaseVoipOneToOneViewModel).participantsFlow
            .filter { it.first != null && it.second != null }
            .collect(OneToOneContactSelectedCollector(activity))
    }
}

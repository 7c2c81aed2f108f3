package app.voip5

import kotlinx.coroutines.CoroutineScope

class ViewModelSuspendCall(private val activity: BaseGroupVoIPActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The activity itself is passed as the contact selection receiver.
        activity.viewModel.selectContactsForInvite(contactSelection = activity)
    }
}

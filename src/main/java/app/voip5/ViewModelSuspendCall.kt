package app.voip5

import kotlinx.coroutines.CoroutineScope

class ViewModelSuspendCall(private val activity: BaseGroupVoIPActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The activity itself hosts the contact selection.
        activity.groupViewModel.selectContactsForInvite(hostActivity = activity)
    }
}

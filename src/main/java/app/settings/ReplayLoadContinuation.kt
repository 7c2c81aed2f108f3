package app.settings

import kotlinx.coroutines.CoroutineScope
import app.dispatch3.StopInstantReplayAudioCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadReplay(fragment: InstantReplayDetailFragment) {
    // Fails early if the view model has not been created yet
    fragment.instantReplayViewModel
    // Reading the lateinit property throws if onViewCreated has not assigned it, before any IO
    // work is scheduled.
    withContext(Dispatchers.IO, StopInstantReplayAudioCoroutine(2, null) as suspend CoroutineScope.() -> Unit)
}

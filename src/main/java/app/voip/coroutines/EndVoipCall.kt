package app.voip.coroutines

/**
 * Hands the current call, if there is one, to the callback holder.
 */
suspend fun endVoipCall(viewModel: WaitingVoipSessionViewModel) {
    // With no current call this returns without touching the callback holder.
    viewModel.currentCall?.let {
        viewModel.callbackHolder.holdAndAccept(it)
    }
}

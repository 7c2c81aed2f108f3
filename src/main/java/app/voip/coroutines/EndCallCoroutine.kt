package app.voip.coroutines

/**
 * Passes the current call, if any, to endFirstAndAccept.
 */
class EndCallCoroutine(private val viewModel: WaitingVoipSessionViewModel) {
  suspend fun run() {
    viewModel.currentCall?.let {
      viewModel.callbackHolder.endFirstAndAccept(it)
    }
  }
}

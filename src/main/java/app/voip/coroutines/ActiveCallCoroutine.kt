/*
 * Hands the view model's current call, if there is one, to acceptWaitingCall with 0 and the
 * callback.
 */
package app.voip.coroutines

import com.dormeren.smartms.lib.core.network.voip.STWVCall

class ActiveCallCoroutine(
  private val viewModel: WaitingVoipSessionViewModel,
  private val callback: (String?) -> Unit
) {
  suspend fun run() {
    viewModel.currentCall?.let {
      viewModel.callbackHolder.acceptWaitingCall(it, 0, callback)
    }
  }
}

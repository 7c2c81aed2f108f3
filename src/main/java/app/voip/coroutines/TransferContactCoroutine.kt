/*
 * Gets a flow of contacts for the given number and feeds each one to ForwardedContactCollector. A
 * null flow means nothing is collected.
 */
package app.voip.coroutines

import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi

class TransferContactCoroutine(
  private val viewModel: WaitingVoipSessionViewModel,
  private val phoneNumber: String
) {
  suspend fun run() {
    val flow = STWContactApi.getContactByInternationalPhoneNumberAsFlow(
      viewModel.callbackHolder.context,
      phoneNumber
    )
    flow?.collect(ForwardedContactCollector(viewModel))
  }
}

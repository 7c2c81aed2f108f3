/*
 * Gets a flow of contacts for the international number through the callback holder's context and
 * feeds each value to CallerParticipantCollector. A null flow means nothing is collected.
 */
package app.voip.coroutines

import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi

class ContactByNumberCoroutine(
  private val viewModel: WaitingVoipSessionViewModel,
  private val phoneNumber: String
) {
  suspend fun run() {
    val flow = STWContactApi.getContactByInternationalPhoneNumberAsFlow(
      viewModel.callbackHolder.context,
      phoneNumber
    )
    flow?.collect(CallerParticipantCollector(viewModel))
  }
}

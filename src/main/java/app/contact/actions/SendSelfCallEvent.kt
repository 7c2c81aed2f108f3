/*
 * Posts a StartCallError to ContactCallViewModel.events and suspends while the buffer is full.
 */
package app.contact.actions

class SendSelfCallEvent(private val viewModel: ContactCallViewModel, private val event: StartCallError) {

    suspend operator fun invoke() {
        viewModel.events.send(event)
    }

}

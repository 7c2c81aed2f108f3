/*
 * Sends the given StartCallError into the view model's events channel when invoked.
 */
package app.contacts8

import kotlinx.coroutines.CoroutineScope

class ContactsRefresher(
    private val viewModel: PhoneContactsViewModel,
    private val mode: StartCallError
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.events.send(mode)
    }
}

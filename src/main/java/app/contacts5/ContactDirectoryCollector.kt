/*
 * Passes each UI event of OneClickPttRepository to a SessionUiEventCollector for
 * ContactListViewModel3 until the flow ends.
 */
package app.contacts5

import ptt.OneClickPttRepository

internal class ContactDirectoryCollector(
    private val pttRepository: OneClickPttRepository,
    private val viewModel: ContactListViewModel3,
) {

    suspend operator fun invoke() {
        pttRepository.uiEvents.collect(SessionUiEventCollector(viewModel))
    }
}

/*
 * Hands the given contact filter to the select view model through its effect channel.
 */
package app.contacts5

internal suspend fun contactsFlowCollectorJob(
    viewModel: ContactSelectViewModel,
    contactFilter: ContactFilter,
) {
    viewModel.effectChannel.send(contactFilter)
}

/*
 * Passes each contacts-populated value from the view model to ContactsPopulatedCollector.
 */
package app.contacts.picker

internal suspend fun collectFirstFlow(fragment: ContactPickerFragment) {
    fragment.viewModel.getContactsPopulated.collect(ContactsPopulatedCollector(fragment))
}

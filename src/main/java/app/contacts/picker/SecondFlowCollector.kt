/*
 * Feeds the contacts-saved flow into FlowValueCollector with code 0.
 */
package app.contacts.picker

internal suspend fun collectSecondFlow(fragment: ContactPickerFragment) {
    fragment.viewModel.getContactsSaved.collect(FlowValueCollector(fragment, 0))
}

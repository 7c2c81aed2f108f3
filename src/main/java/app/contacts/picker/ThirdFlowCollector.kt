/*
 * Feeds the error message flow into FlowValueCollector with code 1.
 */
package app.contacts.picker

internal suspend fun collectThirdFlow(fragment: ContactPickerFragment) {
    fragment.viewModel.getErrorMessage.collect(FlowValueCollector(fragment, 1))
}

/*
 * Feeds the view model's loading flow into FlowValueCollector with code 2.
 */
package app.contacts.picker

internal suspend fun collectFourthFlow(fragment: ContactPickerFragment) {
    fragment.viewModel.getLoading.collect(FlowValueCollector(fragment, 2))
}

/*
 * Pushes the given flag into the view model's selectedItem flow.
 */
package app.dispatch3

suspend fun booleanStateSetter(viewModel: MainScreenViewModel, isEnabled: Boolean) {
    viewModel.selectedItem.emit(isEnabled)
}

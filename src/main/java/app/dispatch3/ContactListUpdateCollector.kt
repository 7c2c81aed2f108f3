/*
 * Replaces the view model's settings and refreshes them, but only when the incoming list differs.
 */
package app.dispatch3

import android.content.Context

/**
 * The != compares list contents, so an equal list is a no-op and triggers no refresh.
 */
suspend fun contactListUpdateCollector(viewModel: MainScreenViewModel, context: Context, list: List<*>) {
    if (viewModel.settings != list) {
        viewModel.settings = list as List<Any>
        viewModel.refreshSettings(context)
    }
}

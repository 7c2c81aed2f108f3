/*
 * Loads the tabs into the shared NavBarRepository flow, then sends every list it holds to
 * contactListUpdateCollector.
 */
package app.dispatch3

import android.content.Context
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import app.navbar.NavBarRepository

suspend fun contactsFlowLoader(viewModel: MainScreenViewModel, context: Context) {
    val mutableStateFlow = NavBarRepository.tabsFlow
    // Publish the current list before observing further updates
    mutableStateFlow.value = NavBarRepository.loadTabs(context)
    val stateFlow = mutableStateFlow.asStateFlow()
    // A StateFlow replays its current value, so the freshly loaded list is handled first. An equal
    // later value is not re-emitted, and collectLatest drops an unfinished update when a newer
    // list arrives.
    stateFlow.collectLatest { list -> contactListUpdateCollector(viewModel, context, list) }
}

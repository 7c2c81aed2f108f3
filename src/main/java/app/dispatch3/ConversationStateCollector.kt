package app.dispatch3

import android.content.Context
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.collectLatest

suspend fun conversationStateCollector(viewModel: MainScreenViewModel, context: Context) {
    // The use case's invoke gives the multiple-channels flag flow. Owner index 1 keeps this
    // registration apart from the allowed-features one at index 0.
    val stateFlow = viewModel.repository(viewModel.viewModelScope, DisposableOwnerAdder(viewModel, 1))
    @Suppress("UNCHECKED_CAST")
    val collector = ContextResetCoroutine(viewModel, context, null) as suspend (Any?) -> Unit
    stateFlow.collectLatest(collector)
}

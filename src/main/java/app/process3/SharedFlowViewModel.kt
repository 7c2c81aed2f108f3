package app.process3

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import voip.viewmodel.DisposableViewModel

/**
 * The process-by-tab screen's view model (ProcessByTabActivity): its one-off UI effects go out
 * through eventFlow, which the activity collects into ProcessByTabEffectHandler (Holder.INSTANCE is
 * NavigateToMainActivity); its subscriptions are kept and disposed as a DisposableViewModel's
 * (addDisposable). Which event emits the navigation is not shown by any caller in the tree.
 */
class SharedFlowViewModel : DisposableViewModel() {

    private val effects = MutableSharedFlow<Any>()

    val eventFlow: SharedFlow<Any> = effects.asSharedFlow()
}

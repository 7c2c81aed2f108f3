/*
 * Holds the contact filter UI state. On construction it starts three coroutines in the view model
 * scope, each running a collector built around this view model.
 */
package app.contacts5;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import voip.viewmodel.DisposableViewModel;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class ContactListViewModel2 extends DisposableViewModel {
    /**
     * Begins with all three flags false, and that is what observers see before any collector
     * writes to it.
     */
    public final MutableStateFlow uiState = StateFlowKt.MutableStateFlow(new ContactFilterUIState(false, false, false));

    public ContactListViewModel2() {
        CoroutineScope scope = ViewModelKt.getViewModelScope(this);
        // Each launch uses the scope's own context and is scheduled at once. All three are
        // cancelled with the scope when the view model is cleared.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> new AccountFeatureCollector(this).invoke(c));
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> new ContactDutyFeatureCollector(this).invoke(c));
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> new AccountStatusFeatureCollector(this).invoke(c));
    }
}

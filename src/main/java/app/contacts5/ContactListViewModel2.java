package app.contacts5;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.BuildersKt;
import closeables.a_2;
import voip.viewmodel.DisposableViewModel;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class ContactListViewModel2 extends DisposableViewModel {
    /**
     * All three toggles start false until the launched collectors emit.
     */
    public final MutableStateFlow uiState = StateFlowKt.MutableStateFlow(new ContactFilterUIState(false, false, false));

    public ContactListViewModel2() {
        // The three collectors run in the view model scope and stop when it is cleared.
        a_2 scope = ViewModelKt.getViewModelScope(this);
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new HistoryItemListener(this, null));
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CallSessionManager(this, null));
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AttendingParticipantListListener(this, null));
    }
}

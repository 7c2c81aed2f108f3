/*
 * Holds the notification state, starting with all three flags false, and starts three collectors
 * in the view model's coroutine scope, each receiving this view model; they run until the scope is
 * cancelled.
 */
package app.ixnotro;

import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import voip.viewmodel.DisposableViewModel;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class NotificationAlertViewModel extends DisposableViewModel {
    public final MutableStateFlow state;

    public NotificationAlertViewModel() {
        Object initialState;
        CoroutineScope scope;
        initialState = new NotificationAlertUiState(false,
                false, false);
        // Created before any launch, so a collector started at once during construction already
        // sees it.
        this.state = StateFlowKt.MutableStateFlow(initialState);

        scope = ViewModelKt.getViewModelScope(this);

        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (coroutineScope, continuation) -> new FreeCallVoipFeatureCollector(this).collect(continuation));

        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (coroutineScope, continuation) -> new WalkiesTalkiesVoipFeatureCollector(this).collect(continuation));

        // Fetches the scope again instead of reusing scope; the same scope object is returned
        // either way.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (coroutineScope, continuation) -> new MyBusinessFeatureObserver3(this).collect(continuation));
    }
}

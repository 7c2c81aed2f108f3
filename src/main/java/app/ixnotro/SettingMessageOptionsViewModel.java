/*
 * Holds the two message-option flags in a MutableStateFlow that starts as (false, false). The
 * constructor launches two coroutines in viewModelScope, which is cancelled when the view model is
 * cleared; each runs a MessageOptionsFeatureCollector that differs from the other only in its
 * index.
 */
package app.ixnotro;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.CoroutineScope;
import voip.viewmodel.DisposableViewModel;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class SettingMessageOptionsViewModel extends DisposableViewModel {

    /**
     * The field initializer runs before the constructor body, so state exists before either
     * coroutine can touch it.
     */
    public final MutableStateFlow state = StateFlowKt.MutableStateFlow(new SettingMessageOptionsUIState(false, false));

    public SettingMessageOptionsViewModel() {
        CoroutineScope closeCallback = ViewModelKt.getViewModelScope(this);
        // CoroutineStart.DEFAULT schedules both coroutines immediately and they run concurrently,
        // so their updates may reach state in either order.
        BuildersKt.launch(closeCallback, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new MessageOptionsFeatureCollector(this, 0).collectAllowed(continuation));
        BuildersKt.launch(closeCallback, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new MessageOptionsFeatureCollector(this, 1).collectAllowed(continuation));
    }
}

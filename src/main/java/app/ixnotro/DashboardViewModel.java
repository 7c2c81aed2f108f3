/*
 * View model holding a settings UI state whose three flags all start false. Its constructor starts
 * three collectors in viewModelScope, each given this view model. They run until that scope is
 * cancelled when the view model is cleared.
 */
package app.ixnotro;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.CoroutineScope;
import voip.viewmodel.DisposableViewModel;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DashboardViewModel extends DisposableViewModel {
    public final MutableStateFlow<SettingAutoAnswerUIState> uiState;

    public DashboardViewModel() {
        MutableStateFlow<SettingAutoAnswerUIState> value = StateFlowKt.MutableStateFlow(new SettingAutoAnswerUIState(false, false, false));
        this.uiState = value;
        CoroutineScope context = androidx.lifecycle.ViewModelKt.getViewModelScope(this);
        // EmptyCoroutineContext adds nothing, so each collector runs in viewModelScope's own
        // context. The three launches are independent and may update uiState in any order.
        BuildersKt.launch(context, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (coroutineScope, continuation) -> new VoipFeatureCollector(this).collect(continuation));
        BuildersKt.launch(context, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (coroutineScope, continuation) -> new FreeCallFeatureCollector3(this).collect(continuation));
        BuildersKt.launch(context, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (coroutineScope, continuation) -> new ConferenceCallFeatureCollector2(this).collect(continuation));
    }
}

/*
 * Exposes a state flow whose initial value has public visibility off. On construction it launches
 * a PublicVisibilityAllowedLoader, built with this view model, in the view model scope, which
 * cancels it when the view model is cleared.
 */
package app.contacts5;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.BuildersKt;
import voip.viewmodel.DisposableViewModel;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class ProcessContactSelectedPictureViewModel extends DisposableViewModel {
    public final MutableStateFlow uiState = StateFlowKt.MutableStateFlow(new ProcessContactSelectedPictureUIState(false));

    public ProcessContactSelectedPictureViewModel() {
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PublicVisibilityAllowedLoader(this));
    }
}

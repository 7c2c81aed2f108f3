package app.ixnotro;

import app.coroutines.core.CoroutineLauncher;
import app.flow.dispatch.FlowKt;
import app.flow.dispatch.MutableStateFlow;
import closeables.CloseableCoroutineScope;
import voip.viewmodel.DisposableViewModel;

/**
 * Message-options view model; both flags start false until the launched coroutines update them.
 */
public final class SettingMessageOptionsViewModel extends DisposableViewModel {

    public final MutableStateFlow state = FlowKt.createStateFlow(new SettingMessageOptionsUIState(false, false));

    public SettingMessageOptionsViewModel() {
        // The coroutines share this model's scope and end when it is cleared.
        CloseableCoroutineScope closeCallback = androidx.lifecycle.v0_2.n(this);
        CoroutineLauncher.launch(closeCallback, null, null, new PermissionDialogCallback(this, null), 3);
        CoroutineLauncher.launch(closeCallback, null, null, new PermissionChecker(this, null), 3);
    }
}

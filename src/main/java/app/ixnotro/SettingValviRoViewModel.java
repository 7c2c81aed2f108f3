package app.ixnotro;

import app.coroutines.core.CoroutineLauncher;
import app.flow.dispatch.FlowKt;
import app.flow.dispatch.MutableStateFlow;
import closeables.CloseableCoroutineScope;
import voip.viewmodel.DisposableViewModel;

/**
 * Starts the lone-worker feature observers in the view model's own scope, so they are cancelled
 * when the model is cleared.
 */
public final class SettingValviRoViewModel extends DisposableViewModel {

    /**
     * All four flags start false and stay false until the observers emit.
     */
    public final MutableStateFlow state = FlowKt.createStateFlow(new SettingsValviRoUIState(false, false, false, false));

    public SettingValviRoViewModel() {
        CloseableCoroutineScope closeCallback = androidx.lifecycle.v0_2.n(this);
        CoroutineLauncher.launch(closeCallback, null, null, new ValviRoProtectionObserver(this, null), 3);
        CoroutineLauncher.launch(closeCallback, null, null, new DradaVoFeatureCollector(this, null), 3);
        CoroutineLauncher.launch(closeCallback, null, null, new PositiveSecurityFeatureCollector(this, null), 3);
        CoroutineLauncher.launch(closeCallback, null, null, new WebViewWidget(this, null), 3);
    }
}

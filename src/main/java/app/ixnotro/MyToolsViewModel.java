package app.ixnotro;

import app.emit.CallSettings;
import app.flow.dispatch.BooleanStateFlow;
import app.flow.dispatch.FlowKt;
import app.flow.dispatch.MutableStateFlow;
import builders.ChannelMenuBuilder;
import channels.FeatureLambda;
import closeables.CloseableCoroutineScope;
import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi;
import com.dormeren.smartms.lib.core.api_ktx.myrules.STWMyToolsApi;
import functions.Function0;
import scopes.CoroutineLauncher;
import voip.viewmodel.DisposableViewModel;

/**
 * Holds the CustomizeAppUiState flags and a channel of one-off SettingsCommand effects. Those
 * effects are exposed as LiveData through effectFlow.
 */
public final class MyToolsViewModel extends DisposableViewModel {
    public final CallSettings disposables = new CallSettings();
    public final FeatureLambda effects;
    public final androidx.lifecycle.i_2 effectFlow;
    public final ResetSettingsCallback observer;
    public final MutableStateFlow state;

    public MyToolsViewModel() {
        ObservableApi api = STWMyToolsApi.INSTANCE;
        MutableStateFlow mutableStateFlow = FlowKt.mutableStateFlow(new CustomizeAppUiState(false, false));
        this.state = mutableStateFlow;
        androidx.lifecycle.v0_2.a(mutableStateFlow);
        FeatureLambda channel = ChannelMenuBuilder.createChannel(-2, 6, null);
        this.effects = channel;
        androidx.lifecycle.i_2 liveData = androidx.lifecycle.v0_2.a(FlowKt.receiveAsFlow(channel));
        this.effectFlow = liveData;
        this.observer = new ResetSettingsCallback(this);
        // Listens to the "myrules.list.package.changed" event. The subscription is registered with
        // addDisposable, tying its lifetime to this ViewModel.
        String[] eventNames = {"myrules.list.package.changed"};
        addDisposable(api.subscribeFor(eventNames, new com.google.firebase.messaging.o_2(this, 12)));
        CloseableCoroutineScope viewModelCoroutineScope2 = androidx.lifecycle.v0_2.n(this);
        CoroutineLauncher.launch(viewModelCoroutineScope2, null, null, new MyToolsViewModel$observeAccountSettingsChanges$1(this, null), 3);
        CloseableCoroutineScope viewModelCoroutineScope3 = androidx.lifecycle.v0_2.n(this);
        CoroutineLauncher.launch(viewModelCoroutineScope3, null, null, new MyToolsViewModel$observeWalkiesTalkiesFeatureStatusChanges$1(this, null), 3);
    }

    /**
     * Each call builds a new flow bound to the ViewModel scope. Callers should keep the result
     * rather than calling this repeatedly.
     */
    public final BooleanStateFlow isMyBusinessAllowed() {
        return STWMyBusinessSettingsApi.INSTANCE.getAllowedFeaturesAsFlow("mybusiness.feature.changed",
                androidx.lifecycle.v0_2.n(this), new MyToolsFeatureListener(this, 1));
    }

    /**
     * The supplier runs immediately on the calling thread, but the resulting command is sent from
     * a coroutine, so its delivery is asynchronous.
     */
    public final void setEffect(Function0 function0) {
        SettingsCommand effect = (SettingsCommand) function0.invoke();
        CoroutineLauncher.launch(androidx.lifecycle.v0_2.n(this), null, null, new MyToolsViewModel$setEffect$2(this, effect, null), 3);
    }
}

/*
 * Backs a tools screen that holds a two-flag CustomizeAppUiState flow, a buffered channel of
 * one-shot SettingsCommand effects exposed as LiveData, and several feature-permission flows.
 * Construction subscribes to the rules-package change event, and each such event becomes an effect
 * through setEffect. It also starts two collectors in viewModelScope. setEffect builds the command
 * at once and hands it to ConfigCollector in a new coroutine.
 */
package app.ixnotro;

import app.emit.CallSettings;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;
import androidx.lifecycle.LiveData;
import kotlinx.coroutines.CoroutineScope;
import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi;
import com.dormeren.smartms.lib.core.api_ktx.myrules.STWMyToolsApi;
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import kotlin.jvm.functions.Function0;
import kotlin.coroutines.EmptyCoroutineContext;
import voip.viewmodel.DisposableViewModel;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.FlowKt;

public final class MyToolsViewModel extends DisposableViewModel {
    public final CallSettings disposables = new CallSettings();
    /**
     * Channel.BUFFERED with SUSPEND means a sender waits once the default buffer is full; effects
     * are not dropped.
     */
    public final Channel effects;
    public final LiveData effectFlow;
    public final ResetSettingsCallback observer;
    public final MutableStateFlow state;

    public MyToolsViewModel() {
        ObservableApi api = STWMyToolsApi.INSTANCE;
        // Both flags start false. SettingPairUpdater replaces one of them at a time.
        MutableStateFlow mutableStateFlow = StateFlowKt.MutableStateFlow(new CustomizeAppUiState(false, false));
        this.state = mutableStateFlow;
        FlowLiveDataConversions.asLiveData(mutableStateFlow);
        Channel channel = ChannelKt.Channel(Channel.BUFFERED, BufferOverflow.SUSPEND, null);
        this.effects = channel;
        // With receiveAsFlow each effect is delivered once, to one collector. This differs from
        // the state flow, which replays its latest value.
        LiveData liveData = FlowLiveDataConversions.asLiveData(FlowKt.receiveAsFlow(channel));
        this.effectFlow = liveData;
        this.observer = new ResetSettingsCallback(this);
        String[] eventNames = {"myrules.list.package.changed"};
        // Each rules-package change event calls setEffect with ActionInvoker(16) as the command
        // factory. The returned subscription is registered through addDisposable.
        addDisposable(api.subscribeFor(eventNames, event -> setEffect(new com.dormeren.smartms.messaging.fragment.ActionInvoker(16))));
        CoroutineScope viewModelCoroutineScope2 = ViewModelKt.getViewModelScope(this);
        // The two collectors are separate coroutines in viewModelScope, so neither waits for the
        // other and both stop when the scope is cancelled.
        BuildersKt.launch(viewModelCoroutineScope2, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> new AccountSettingsCollector(this).invoke(continuation));
        CoroutineScope viewModelCoroutineScope3 = ViewModelKt.getViewModelScope(this);
        BuildersKt.launch(viewModelCoroutineScope3, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> WalkiesTalkiesFeatureCollector2Kt.WalkiesTalkiesFeatureCollector(this, continuation));
    }

    /**
     * The is*Allowed methods share one shape: a Boolean StateFlow from a feature API, keyed by a
     * feature event name, bound to viewModelScope, with a DisposableAdder2 of id 1 as the last
     * argument. This one reads the business-settings feature.
     */
    public final StateFlow<Boolean> isMyBusinessAllowed() {
        return STWMyBusinessSettingsApi.INSTANCE.getAllowedFeaturesAsFlow("mybusiness.feature.changed",
                ViewModelKt.getViewModelScope(this), new DisposableAdder2(this, 1));
    }

    /**
     * Whether the account's remote settings may be changed ("account.feature.remote.settings.changed",
     * the flag AccountSettingsCollector copies into the UI state).
     */
    public final StateFlow<Boolean> isAccountSettingsChanged() {
        return STWAccountManagerKt.INSTANCE.getAllowedFeaturesAsFlow("account.feature.remote.settings.changed",
                ViewModelKt.getViewModelScope(this), new DisposableAdder2(this, 1));
    }

    /** Whether channels (multiple VoIP channels) are allowed, as STWCallApi.isChannelsAllowed reads it. */
    public final StateFlow<Boolean> isChannelCommunicationAllowed() {
        return STWCallApi.INSTANCE.getAllowedFeaturesAsFlow("multiple.channels.voip.feature.allowed",
                ViewModelKt.getViewModelScope(this), new DisposableAdder2(this, 1));
    }

    /**
     * Whether the dialer may be shown: calls out must be allowed, the same condition under which
     * MyToolsCollector keeps the DIALER tab.
     */
    public final StateFlow<Boolean> isDialerAllowed() {
        return STWCallApi.INSTANCE.getAllowedFeaturesAsFlow("call.out.voip.feature.allowed",
                ViewModelKt.getViewModelScope(this), new DisposableAdder2(this, 1));
    }

    /** Whether free VoIP calls are allowed. */
    public final StateFlow<Boolean> isVoipCallAllowed() {
        return STWCallApi.INSTANCE.getAllowedFeaturesAsFlow("free.call.voip.feature.allowed",
                ViewModelKt.getViewModelScope(this), new DisposableAdder2(this, 1));
    }

    /** Whether push-to-talk (walkie-talkie) calls are allowed. */
    public final StateFlow<Boolean> isPushAndTalkAllowed() {
        return STWCallApi.INSTANCE.getAllowedFeaturesAsFlow("walkies.talkies.voip.feature.allowed",
                ViewModelKt.getViewModelScope(this), new DisposableAdder2(this, 1));
    }

    public final void setEffect(Function0 function0) {
        // The factory runs here, on the caller's thread. A result that is not a SettingsCommand
        // throws ClassCastException before any coroutine starts.
        SettingsCommand effect = (SettingsCommand) function0.invoke();
        // Handing the effect off in a new coroutine means the caller, such as the event callback
        // in the constructor, never waits on ConfigCollector.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> ConfigCollectorKt.ConfigCollector(this, effect, continuation));
    }
}

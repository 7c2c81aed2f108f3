package app.process3;

import kotlin.coroutines.EmptyCoroutineContext;
import app.util9.ChannelMenuBuilder;
import voip.viewmodel.DisposableViewModel;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Creates a channel, exposes it as a flow, and starts observing features in the view-model scope
 * on construction.
 */
public final class DoodleWidget extends DisposableViewModel {
    public final En.i_2 channel;
    public final Fn.d_2 sharedFlow;

    public DoodleWidget() {
        En.i_2 createdChannel = ChannelMenuBuilder.createChannel(-2, 6, null);
        this.channel = createdChannel;
        this.sharedFlow = Fn.x0_2.z(createdChannel);
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ObserveFeaturesCoroutine(this, null));
    }
}

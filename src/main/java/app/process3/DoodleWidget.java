package app.process3;

import Cn.CoroutineLauncher;
import lo.ChannelMenuBuilder;
import voip.viewmodel.DisposableViewModel;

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
        CoroutineLauncher.launch(androidx.lifecycle.v0_2.n(this), null, null, new ObserveFeaturesCoroutine(this, null), 3);
    }
}

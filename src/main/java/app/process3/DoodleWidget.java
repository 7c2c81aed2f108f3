/*
 * A DisposableViewModel that owns a buffered event channel and exposes it as sharedFlow. At
 * construction it launches observeFeaturesCoroutine in its viewModelScope, so that coroutine is
 * cancelled when the ViewModel is cleared.
 */
package app.process3;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import voip.viewmodel.DisposableViewModel;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DoodleWidget extends DisposableViewModel {
    public final Channel channel;
    public final Flow sharedFlow;

    public DoodleWidget() {
        // Channel(BUFFERED) as the events' channel, read as a flow.
        Channel createdChannel = ChannelKt.Channel(-2 /* Channel.BUFFERED */, BufferOverflow.SUSPEND, null);
        // Because of BufferOverflow.SUSPEND, senders suspend once the buffer is full.
        this.channel = createdChannel;
        // receiveAsFlow hands each element to only one collector, even if several collect
        // sharedFlow.
        this.sharedFlow = FlowKt.receiveAsFlow(createdChannel);
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> ObserveFeaturesCoroutineKt.observeFeaturesCoroutine(this, continuation));
    }
}

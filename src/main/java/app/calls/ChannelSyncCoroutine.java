package app.calls;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.FlowKt;

/**
 * The block ChannelCallViewModel launches in its scope once its fields are set: for the view model's
 * life it keeps enabledFlow at "the account may broadcast video" (isVideoAllowed) and "this call may
 * start its video stream" (isVideoCallEnabled), both at once: each pair of values writes flag1 && flag2,
 * as the kept-out SyncFlowBlock's label 0 does.
 */
public final class ChannelSyncCoroutine implements Function2<CoroutineScope, Continuation<? super kotlin.Unit>, Object> {
    private final ChannelCallViewModel viewModel;

    public ChannelSyncCoroutine(ChannelCallViewModel viewModel, Continuation<?> continuation) {
        this.viewModel = viewModel;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super kotlin.Unit> continuation) {
        // Suspends until the scope is cancelled (the view model cleared).
        return FlowKt.collect(FlowKt.combine(viewModel.isVideoAllowed(), viewModel.isVideoCallEnabled(),
                (Boolean state, Boolean isAllowed, Continuation<? super Object> block) -> {
                    viewModel.enabledFlow.setValue(state && isAllowed);
                    return kotlin.Unit.INSTANCE;
                }), continuation);
    }
}

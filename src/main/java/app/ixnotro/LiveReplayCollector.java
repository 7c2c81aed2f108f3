/*
 * Coroutine body that copies a boolean into the view model's IxnoTroUiState. create stores the
 * incoming Boolean in value, invoke builds a fresh instance and runs it immediately, and
 * invokeSuspend writes value into one field of the current state through a compare-and-set loop on
 * uiState.
 */
package app.ixnotro;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.MutableStateFlow;

@SuppressWarnings("all")
public final class LiveReplayCollector extends SuspendLambda implements Function2<Object, Object, Object> {
    public final IxnoTroViewModel viewModel;

    /**
     * The Boolean handed to create, read once by invokeSuspend.
     */
    public boolean value;

    public LiveReplayCollector(IxnoTroViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        LiveReplayCollector p2 = new LiveReplayCollector(viewModel, completion);
        p2.value = (Boolean) value;
        return p2;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((LiveReplayCollector) create((boolean) p1, (Continuation) p2))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        boolean it = this.value;
        MutableStateFlow stateFlow = this.viewModel.uiState;
        IxnoTroUiState oldState;
        // Retries until the swap succeeds, so a change another writer makes between getValue and
        // compareAndSet is not lost.
        while (true) {
            oldState = (IxnoTroUiState) stateFlow.getValue();
            // Mask 767 (binary 1011111111) keeps bits 0 to 7 and bit 9 from oldState, so only the
            // ninth argument, it, replaces its field and the other passed values are ignored.
            if (stateFlow.compareAndSet(oldState, IxnoTroUiState.copy$default(oldState, false,
                    false, false, false, false, null, false, false, it, false, 767))) {
                break;
            }
        }
        return Unit.INSTANCE;
    }
}

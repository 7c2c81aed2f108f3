/*
 * Applies Boolean values from flows to DradaVoViewModel's two-flag state. Each emitted value
 * replaces one flag and keeps the other. The write uses a compare-and-set loop, so a racing update
 * to the other flag is preserved.
 */
package app.dradaVo;

import kotlin.Unit;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class DradaVoCollector implements kotlinx.coroutines.flow.FlowCollector {
    /**
     * Selects the flag: 0 writes isValviRoProtectionAllowed, and any other value writes
     * isDradaVoDetectionAllowed.
     */
    public final int kind;
    public final DradaVoViewModel viewModel;

    public DradaVoCollector(DradaVoViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    // Kind 0 updates the lone worker flag, any other kind the man down flag;
    // each loop retries until the compare-and-set on the state succeeds.
    @Override
    public final Object emit(Object value, kotlin.coroutines.Continuation continuation) {
        switch (this.kind) {
            case 0:
                // A non-Boolean value throws ClassCastException here, and a null value throws
                // NullPointerException on unboxing.
                boolean isAllowed = ((Boolean) value).booleanValue();
                MutableStateFlow mutableStateFlow = this.viewModel.state;
                while (true) {
                    Object value2 = mutableStateFlow.getValue();
                    DradaVoUIState currentState = (DradaVoUIState) value2;
                    boolean currentDetectionAllowed = currentState.isDradaVoDetectionAllowed;
                    currentState.getClass();
                    if (mutableStateFlow.compareAndSet(value2, new DradaVoUIState(isAllowed, currentDetectionAllowed))) {
                        return Unit.INSTANCE;
                    }
                }
            default:
                boolean isDetectionAllowed = ((Boolean) value).booleanValue();
                MutableStateFlow mutableStateFlow2 = this.viewModel.state;
                while (true) {
                    Object value3 = mutableStateFlow2.getValue();
                    DradaVoUIState currentState2 = (DradaVoUIState) value3;
                    boolean currentIsAllowed = currentState2.isValviRoProtectionAllowed;
                    currentState2.getClass();
                    // For example, state (false, true) with value false yields (false, false); if
                    // the state changed after the read, the compare-and-set fails and the loop
                    // retries with the fresh value, and emit returns Unit without suspending.
                    if (mutableStateFlow2.compareAndSet(value3, new DradaVoUIState(currentIsAllowed, isDetectionAllowed))) {
                        return Unit.INSTANCE;
                    }
                }
        }
    }
}

/*
 * Folds Boolean values from flows into CalibrationFailedViewModel's two-flag state. Each emitted
 * value replaces one flag and keeps the other. The write goes through a compare-and-set loop, so a
 * concurrent update to the other flag is not lost.
 */
package app.dradaVo;

import kotlin.Unit;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class CalibrationFailedCollector implements kotlinx.coroutines.flow.FlowCollector {
    /**
     * Selects the flag: 0 writes isValviRoProtectionAllowed, and any other value writes
     * isDradaVoDetectionAllowed.
     */
    public final int kind;
    public final CalibrationFailedViewModel viewModel;

    public CalibrationFailedCollector(CalibrationFailedViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    // Kind 0 updates the lone worker flag, any other kind the man down flag;
    // each loop retries until the compare-and-set on the state succeeds.
    @Override
    public final Object emit(Object value, kotlin.coroutines.Continuation continuation) {
        switch (this.kind) {
            case 0:
                // The value must be a Boolean; any other type fails the cast with
                // ClassCastException, and null fails the unboxing with NullPointerException.
                boolean isAllowed = ((Boolean) value).booleanValue();
                MutableStateFlow mutableStateFlow = this.viewModel.state;
                while (true) {
                    Object value2 = mutableStateFlow.getValue();
                    CalibrationFailedUIState currentState = (CalibrationFailedUIState) value2;
                    boolean currentDetectionAllowed = currentState.isDradaVoDetectionAllowed;
                    currentState.getClass();
                    // For example, state (true, false) with value false yields (false, false); if
                    // another writer changed the state after the read, the compare-and-set fails
                    // and the loop reads it again, while an unchanged state always succeeds on the
                    // first pass.
                    if (mutableStateFlow.compareAndSet(value2, new CalibrationFailedUIState(isAllowed, currentDetectionAllowed))) {
                        return Unit.INSTANCE;
                    }
                }
            default:
                boolean isDetectionAllowed = ((Boolean) value).booleanValue();
                MutableStateFlow mutableStateFlow2 = this.viewModel.state;
                while (true) {
                    Object value3 = mutableStateFlow2.getValue();
                    CalibrationFailedUIState currentState2 = (CalibrationFailedUIState) value3;
                    boolean currentIsAllowed = currentState2.isValviRoProtectionAllowed;
                    currentState2.getClass();
                    if (mutableStateFlow2.compareAndSet(value3, new CalibrationFailedUIState(currentIsAllowed, isDetectionAllowed))) {
                        return Unit.INSTANCE;
                    }
                }
        }
    }
}

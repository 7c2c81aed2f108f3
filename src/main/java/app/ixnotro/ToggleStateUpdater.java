/*
 * Writes a received Boolean into one of the three flags of AutoAnswerSettingsViewModel.state,
 * chosen by classId, and keeps the other two through a compareAndSet retry loop. emit never
 * suspends and returns Unit.
 */
package app.ixnotro;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ToggleStateUpdater implements FlowCollector {
    /**
     * 0 writes the first copy$default argument, 1 the second, and any other id the third.
     */
    public final int classId;
    public final AutoAnswerSettingsViewModel viewModel;

    public ToggleStateUpdater(AutoAnswerSettingsViewModel autoAnswerSettingsViewModel, int i) {
        this.classId = i;
        this.viewModel = autoAnswerSettingsViewModel;
    }

    @Override // kotlinx.coroutines.flow.FlowCollector
    public final Object emit(Object obj, Continuation continuation) {
        switch (this.classId) {
            case 0:
                boolean booleanValue = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow = this.viewModel.state;
                // If another writer changes state between getValue and compareAndSet, the copy is
                // rebuilt from the newer value.
                while (true) {
                    Object value = mutableStateFlow.getValue();
                    // Mask 6 (2 + 4) leaves the 1 bit clear, the bit of the first argument, where
                    // booleanValue sits.
                    if (mutableStateFlow.compareAndSet(value, AdvancedTelephonyUiState.copy$default((AdvancedTelephonyUiState) value, booleanValue, false, false, 6))) {
                        return Unit.INSTANCE;
                    }
                }
            case 1:
                boolean booleanValue2 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow2 = this.viewModel.state;
                while (true) {
                    Object value2 = mutableStateFlow2.getValue();
                    // Mask 5 (1 + 4) leaves the 2 bit clear, the bit of the second argument,
                    // booleanValue2.
                    if (mutableStateFlow2.compareAndSet(value2, AdvancedTelephonyUiState.copy$default((AdvancedTelephonyUiState) value2, false, booleanValue2, false, 5))) {
                        return Unit.INSTANCE;
                    }
                }
            default:
                boolean booleanValue3 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow3 = this.viewModel.state;
                while (true) {
                    Object value3 = mutableStateFlow3.getValue();
                    // Mask 3 (1 + 2) leaves the 4 bit clear, the bit of the third argument,
                    // booleanValue3.
                    if (mutableStateFlow3.compareAndSet(value3, AdvancedTelephonyUiState.copy$default((AdvancedTelephonyUiState) value3, false, false, booleanValue3, 3))) {
                        return Unit.INSTANCE;
                    }
                }
        }
    }
}

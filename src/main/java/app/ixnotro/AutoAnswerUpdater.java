/*
 * Writes a received Boolean into one of the three flags of DashboardViewModel.uiState, chosen by
 * classId, and keeps the other two flags. emit never suspends and does not use its continuation.
 */
package app.ixnotro;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class AutoAnswerUpdater implements FlowCollector {
    /**
     * 0 sets isWalkieTalkieAllowed, 1 sets isFreeCallAllowed, and any other value sets
     * isConferenceCallAllowed.
     */
    public final int classId;
    public final DashboardViewModel viewModel;

    public AutoAnswerUpdater(DashboardViewModel dashboardViewModel, int i) {
        this.classId = i;
        this.viewModel = dashboardViewModel;
    }

    @Override // kotlinx.coroutines.flow.FlowCollector
    public final Object emit(Object obj, Continuation continuation) {
        switch (this.classId) {
            case 0:
                boolean booleanValue = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow = this.viewModel.uiState;
                // Retries until compareAndSet wins, so a change another writer makes between
                // getValue and compareAndSet is kept rather than overwritten.
                while (true) {
                    Object value = mutableStateFlow.getValue();
                    // Mask 6 sets the 2 and 4 bits, which keep isFreeCallAllowed and
                    // isConferenceCallAllowed; the clear 1 bit makes booleanValue the new
                    // isWalkieTalkieAllowed.
                    if (mutableStateFlow.compareAndSet(value, SettingAutoAnswerUIState.copy$default((SettingAutoAnswerUIState) value, booleanValue, false, false, 6))) {
                        return Unit.INSTANCE;
                    }
                }
            case 1:
                boolean booleanValue2 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow2 = this.viewModel.uiState;
                while (true) {
                    Object value2 = mutableStateFlow2.getValue();
                    // Mask 5 (1 + 4) keeps the first and third flags, so only isFreeCallAllowed
                    // takes booleanValue2.
                    if (mutableStateFlow2.compareAndSet(value2, SettingAutoAnswerUIState.copy$default((SettingAutoAnswerUIState) value2, false, booleanValue2, false, 5))) {
                        return Unit.INSTANCE;
                    }
                }
            default:
                boolean booleanValue3 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow3 = this.viewModel.uiState;
                while (true) {
                    Object value3 = mutableStateFlow3.getValue();
                    // Mask 3 (1 + 2) keeps the first two flags, so only isConferenceCallAllowed
                    // changes.
                    if (mutableStateFlow3.compareAndSet(value3, SettingAutoAnswerUIState.copy$default((SettingAutoAnswerUIState) value3, false, false, booleanValue3, 3))) {
                        return Unit.INSTANCE;
                    }
                }
        }
    }
}

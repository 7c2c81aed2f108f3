/*
 * Writes a received Boolean into one of the two flags of MyToolsViewModel.state. classId 0 sets
 * isSettingsModificationAllowed, and any other id sets isWalkieTalkieAllowed. The other flag is
 * copied from the current value inside a compareAndSet retry loop, so a concurrent change to it is
 * not overwritten.
 */
package app.ixnotro;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class SettingPairUpdater implements FlowCollector {
    public final int classId;
    public final MyToolsViewModel viewModel;

    public SettingPairUpdater(MyToolsViewModel viewModel, int i) {
        this.classId = i;
        this.viewModel = viewModel;
    }

    @Override // kotlinx.coroutines.flow.FlowCollector
    public final Object emit(Object obj, Continuation continuation) {
        switch (this.classId) {
            case 0:
                // A null or non-Boolean value throws while unboxing.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow = this.viewModel.state;
                while (true) {
                    Object value = mutableStateFlow.getValue();
                    // CustomizeAppUiState takes (walkie-talkie, settings modification), so
                    // booleanValue goes second here and first in the default branch.
                    if (mutableStateFlow.compareAndSet(value, new CustomizeAppUiState(((CustomizeAppUiState) value).isWalkieTalkieAllowed, booleanValue))) {
                        return Unit.INSTANCE;
                    }
                }
            default:
                boolean booleanValue2 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow2 = this.viewModel.state;
                while (true) {
                    Object value2 = mutableStateFlow2.getValue();
                    if (mutableStateFlow2.compareAndSet(value2, new CustomizeAppUiState(booleanValue2, ((CustomizeAppUiState) value2).isSettingsModificationAllowed))) {
                        return Unit.INSTANCE;
                    }
                }
        }
    }
}

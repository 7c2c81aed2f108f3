/*
 * Writes Boolean values from a flow into one of the two flags of the accessories state, which the
 * SettingsViewModel exposes through getUiState. Index 0 replaces isChannelsAllowed and any other
 * index replaces isWalkieTalkieAllowed; the other flag is copied from the current snapshot. Each
 * write retries compareAndSet until it swaps the snapshot it read, so a concurrent change to the
 * other flag survives.
 */
package app.ixnotro;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Unit;

public final class SettingAccessoriesStateUpdater implements FlowCollector {

    public final int index;

    public final SettingsViewModel owner;

    public SettingAccessoriesStateUpdater(SettingsViewModel settingsViewModel, int i) {
        this.index = i;
        this.owner = settingsViewModel;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        switch (index) {
            case 0:
                final boolean booleanValue = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow = owner.getUiState();
                while (true) {
                    Object value = mutableStateFlow.getValue();
                    SettingAccessoriesUIState wt = (SettingAccessoriesUIState) value;
                    // The constructor order is (isWalkieTalkieAllowed, isChannelsAllowed), so the
                    // new value goes second here and first in the default case. A null emission
                    // throws NullPointerException when it is unboxed.
                    if (mutableStateFlow.compareAndSet(value, new SettingAccessoriesUIState(wt.isWalkieTalkieAllowed, booleanValue))) {
                        return Unit.INSTANCE;
                    }
                }
            default:
                final boolean booleanValue2 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow2 = owner.getUiState();
                while (true) {
                    Object value2 = mutableStateFlow2.getValue();
                    SettingAccessoriesUIState walkieTalkie = (SettingAccessoriesUIState) value2;
                    if (mutableStateFlow2.compareAndSet(value2, new SettingAccessoriesUIState(booleanValue2, walkieTalkie.isChannelsAllowed))) {
                        return Unit.INSTANCE;
                    }
                }
        }
    }
}

/*
 * Applies Boolean values from a flow to the SettingsValviRoViewModel's shared SettingsListUIState.
 * The index given at construction chooses which of the seventeen copy positions each emission
 * overwrites. Every case unboxes the value, then loops on compareAndSet until it swaps the current
 * snapshot for a copy that differs only at that position, so concurrent writers of other fields
 * are not undone. Indices 4 and 5 also refresh position 15 from STWValviRoManager's
 * isDradaVoEnabled, and any index outside 0 to 11 shares the default case.
 */
package app.ixnotro;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Unit;

public final class ValviRoSettingsUpdater implements FlowCollector {

    public final int index;

    public final SettingsValviRoViewModel owner;

    /**
     * index is final, so one updater instance always writes the same position for its whole life.
     */
    public ValviRoSettingsUpdater(SettingsValviRoViewModel settingsValviRoViewModel, int i) {
        this.index = i;
        this.owner = settingsValviRoViewModel;
    }

    // Each case replaces one field of the state; the mask marks the fields kept from the current value.
    @Override
    public final Object emit(Object obj, Continuation continuation) {
        // Positions below count the copy arguments from 0. Each mask is 0x1FFFF (131071) with only
        // the replaced positions' bits cleared. Positions 13 and 14, which receive null and 0, and
        // position 16 are kept by every case.
        switch (index) {
            case 0:
                // Unboxing throws NullPointerException on a null emission and ClassCastException
                // on a non-Boolean, before the state is touched.
                final boolean booleanValue = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow = owner.state;
                // Read, copy and compareAndSet repeat until no other writer replaced the snapshot
                // in between. emit never suspends and returns Unit once the write lands.
                while (true) {
                    Object value = mutableStateFlow.getValue();
                    // 131071 - 131070 = 1, so only bit 0 is clear and position 0 takes
                    // booleanValue.
                    if (mutableStateFlow.compareAndSet(value, SettingsListUIState.copy((SettingsListUIState) value, booleanValue, false, false, false, false, false, false, false, false, false, false, false, false, null, 0, false, false, 131070))) {
                        return Unit.INSTANCE;
                    }
                }
            case 1:
                final boolean booleanValue2 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow2 = owner.state;
                while (true) {
                    Object value2 = mutableStateFlow2.getValue();
                    // 131071 - 131055 = 16, bit 4: position 4 takes the value.
                    if (mutableStateFlow2.compareAndSet(value2, SettingsListUIState.copy((SettingsListUIState) value2, false, false, false, false, booleanValue2, false, false, false, false, false, false, false, false, null, 0, false, false, 131055))) {
                        return Unit.INSTANCE;
                    }
                }
            case 2:
                final boolean booleanValue3 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow3 = owner.state;
                while (true) {
                    Object value3 = mutableStateFlow3.getValue();
                    // Difference 8, bit 3: position 3 takes the value.
                    if (mutableStateFlow3.compareAndSet(value3, SettingsListUIState.copy((SettingsListUIState) value3, false, false, false, booleanValue3, false, false, false, false, false, false, false, false, false, null, 0, false, false, 131063))) {
                        return Unit.INSTANCE;
                    }
                }
            case 3:
                final boolean booleanValue4 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow4 = owner.state;
                while (true) {
                    Object value4 = mutableStateFlow4.getValue();
                    // Difference 2048, bit 11: position 11 takes the value.
                    if (mutableStateFlow4.compareAndSet(value4, SettingsListUIState.copy((SettingsListUIState) value4, false, false, false, false, false, false, false, false, false, false, false, booleanValue4, false, null, 0, false, false, 129023))) {
                        return Unit.INSTANCE;
                    }
                }
            case 4:
                final boolean booleanValue5 = ((Boolean) obj).booleanValue();
                // Read once per emission, before the loop, so a retried compareAndSet reuses this
                // reading instead of querying the manager again.
                final boolean isDradaVoEnabled = STWValviRoManager.getInstance().isDradaVoEnabled(MainApplication.getContext());
                MutableStateFlow mutableStateFlow5 = owner.state;
                while (true) {
                    Object value5 = mutableStateFlow5.getValue();
                    // 131071 - 98299 = 32772 = 32768 + 4, which clears bits 15 and 2. Position 2
                    // takes booleanValue5 and position 15 takes isDradaVoEnabled.
                    if (mutableStateFlow5.compareAndSet(value5, SettingsListUIState.copy((SettingsListUIState) value5, false, false, booleanValue5, false, false, false, false, false, false, false, false, false, false, null, 0, isDradaVoEnabled, false, 98299))) {
                        return Unit.INSTANCE;
                    }
                }
            case 5:
                final boolean booleanValue6 = ((Boolean) obj).booleanValue();
                // Same once-per-emission reading as in case 4, for the same reason.
                final boolean isDradaVoEnabled2 = STWValviRoManager.getInstance().isDradaVoEnabled(MainApplication.getContext());
                MutableStateFlow mutableStateFlow6 = owner.state;
                while (true) {
                    Object value6 = mutableStateFlow6.getValue();
                    // Difference 32770 = 32768 + 2, bits 15 and 1: position 1 takes the value and
                    // position 15 takes the fresh isDradaVoEnabled reading.
                    if (mutableStateFlow6.compareAndSet(value6, SettingsListUIState.copy((SettingsListUIState) value6, false, booleanValue6, false, false, false, false, false, false, false, false, false, false, false, null, 0, isDradaVoEnabled2, false, 98301))) {
                        return Unit.INSTANCE;
                    }
                }
            case 6:
                final boolean booleanValue7 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow7 = owner.state;
                while (true) {
                    Object value7 = mutableStateFlow7.getValue();
                    // Difference 4096, bit 12: position 12 takes the value.
                    if (mutableStateFlow7.compareAndSet(value7, SettingsListUIState.copy((SettingsListUIState) value7, false, false, false, false, false, false, false, false, false, false, false, false, booleanValue7, null, 0, false, false, 126975))) {
                        return Unit.INSTANCE;
                    }
                }
            case 7:
                final boolean booleanValue8 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow8 = owner.state;
                while (true) {
                    Object value8 = mutableStateFlow8.getValue();
                    // Difference 32, bit 5: position 5 takes the value.
                    if (mutableStateFlow8.compareAndSet(value8, SettingsListUIState.copy((SettingsListUIState) value8, false, false, false, false, false, booleanValue8, false, false, false, false, false, false, false, null, 0, false, false, 131039))) {
                        return Unit.INSTANCE;
                    }
                }
            case 8:
                final boolean booleanValue9 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow9 = owner.state;
                while (true) {
                    Object value9 = mutableStateFlow9.getValue();
                    // Difference 1024, bit 10: position 10 takes the value.
                    if (mutableStateFlow9.compareAndSet(value9, SettingsListUIState.copy((SettingsListUIState) value9, false, false, false, false, false, false, false, false, false, false, booleanValue9, false, false, null, 0, false, false, 130047))) {
                        return Unit.INSTANCE;
                    }
                }
            case 9:
                final boolean booleanValue10 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow10 = owner.state;
                while (true) {
                    Object value10 = mutableStateFlow10.getValue();
                    // Difference 128, bit 7: position 7 takes the value.
                    if (mutableStateFlow10.compareAndSet(value10, SettingsListUIState.copy((SettingsListUIState) value10, false, false, false, false, false, false, false, booleanValue10, false, false, false, false, false, null, 0, false, false, 130943))) {
                        return Unit.INSTANCE;
                    }
                }
            case 10:
                final boolean booleanValue11 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow11 = owner.state;
                while (true) {
                    Object value11 = mutableStateFlow11.getValue();
                    // Difference 64, bit 6: position 6 takes the value.
                    if (mutableStateFlow11.compareAndSet(value11, SettingsListUIState.copy((SettingsListUIState) value11, false, false, false, false, false, false, booleanValue11, false, false, false, false, false, false, null, 0, false, false, 131007))) {
                        return Unit.INSTANCE;
                    }
                }
            case 11:
                final boolean booleanValue12 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow12 = owner.state;
                while (true) {
                    Object value12 = mutableStateFlow12.getValue();
                    // Difference 256, bit 8: position 8 takes the value.
                    if (mutableStateFlow12.compareAndSet(value12, SettingsListUIState.copy((SettingsListUIState) value12, false, false, false, false, false, false, false, false, booleanValue12, false, false, false, false, null, 0, false, false, 130815))) {
                        return Unit.INSTANCE;
                    }
                }
            default:
                // Reached for index 12 and for any other value outside 0 to 11, negatives
                // included.
                final boolean booleanValue13 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow13 = owner.state;
                while (true) {
                    Object value13 = mutableStateFlow13.getValue();
                    // Difference 512, bit 9: position 9 takes the value. Across all cases, each of
                    // positions 0 to 12 is written by exactly one index, and position 15 by
                    // indices 4 and 5 together.
                    if (mutableStateFlow13.compareAndSet(value13, SettingsListUIState.copy((SettingsListUIState) value13, false, false, false, false, false, false, false, false, false, booleanValue13, false, false, false, null, 0, false, false, 130559))) {
                        return Unit.INSTANCE;
                    }
                }
        }
    }
}

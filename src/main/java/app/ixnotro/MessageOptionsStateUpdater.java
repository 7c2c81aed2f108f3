/*
 * Writes Boolean values from a flow into one flag of the SettingMessageOptionsViewModel's two-flag
 * state. Index 0 replaces isMessageAckAllowed and any other index replaces
 * isMessageReadConfirmationAllowed; the other flag is copied from the current snapshot. Each write
 * loops on compareAndSet, so an update to the other flag that lands in between is kept rather than
 * overwritten.
 */
package app.ixnotro;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Unit;

public final class MessageOptionsStateUpdater implements FlowCollector {

    public final int index;

    public final SettingMessageOptionsViewModel owner;

    public MessageOptionsStateUpdater(SettingMessageOptionsViewModel settingMessageOptionsViewModel, int i) {
        this.index = i;
        this.owner = settingMessageOptionsViewModel;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        switch (index) {
            case 0:
                // A null or non-Boolean emission throws here, before the state is read.
                final boolean booleanValue = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow = this.owner.state;
                // getValue, build and compareAndSet repeat until the snapshot is still unchanged
                // at the moment of the swap. The loop ends on the first success, and emit returns
                // without ever suspending.
                while (true) {
                    Object value = mutableStateFlow.getValue();
                    SettingMessageOptionsUIState messageOptions = (SettingMessageOptionsUIState) value;
                    if (mutableStateFlow.compareAndSet(value, new SettingMessageOptionsUIState(booleanValue, messageOptions.isMessageReadConfirmationAllowed)))
                        return Unit.INSTANCE;
                }
            default:
                final boolean booleanValue2 = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow2 = this.owner.state;
                while (true) {
                    Object value2 = mutableStateFlow2.getValue();
                    SettingMessageOptionsUIState messageOptions2 = (SettingMessageOptionsUIState) value2;
                    if (mutableStateFlow2.compareAndSet(value2, new SettingMessageOptionsUIState(messageOptions2.isMessageAckAllowed, booleanValue2)))
                        return Unit.INSTANCE;
                }
        }
    }
}

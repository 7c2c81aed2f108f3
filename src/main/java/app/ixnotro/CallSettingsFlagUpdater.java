/*
 * Collects Boolean values and writes each into one flag of the view model's shared state, choosing
 * the position by kind: kind 0 passes the value first with mask 6, kind 1 third with mask 3, and
 * any other kind second with mask 5.
 */
package app.ixnotro;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class CallSettingsFlagUpdater implements FlowCollector {
    public final CallSettingsViewModel viewModel;
    public final int kind;

    public CallSettingsFlagUpdater(CallSettingsViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        boolean isAllowed;
        MutableStateFlow stateFlow;
        Object current;
        // Each branch retries until its flag is stored without a concurrent change in between.
        switch (this.kind) {
            case 0: {
                // A null value fails on unboxing and a non-Boolean one fails the cast, so the flow
                // must emit Booleans only.
                isAllowed = (Boolean) value;
                stateFlow = this.viewModel.state;
                // Stores the copy only if the state still equals the value just read; otherwise
                // rebuilds from the newer value, so a parallel write is not overwritten.
                while (!stateFlow.compareAndSet(current = stateFlow.getValue(), SettingAccountUIState.copy((SettingAccountUIState) current, isAllowed, false, false, 6))) {
                }
                return Unit.INSTANCE;
            }
            case 1: {
                isAllowed = (Boolean) value;
                stateFlow = this.viewModel.state;
                while (!stateFlow.compareAndSet(current = stateFlow.getValue(), SettingAccountUIState.copy((SettingAccountUIState) current, false, false, isAllowed, 3))) {
                }
                return Unit.INSTANCE;
            }
            default: {
                isAllowed = (Boolean) value;
                stateFlow = this.viewModel.state;
                while (!stateFlow.compareAndSet(current = stateFlow.getValue(), SettingAccountUIState.copy((SettingAccountUIState) current, false, isAllowed, false, 5))) {
                }
                return Unit.INSTANCE;
            }
        }
    }
}

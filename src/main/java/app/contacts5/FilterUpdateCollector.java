/*
 * Each ContactListViewModel2 collector writes emitted Booleans into the shared uiState. Variant 0
 * targets isUserAvailabilityAllowed, variant 1 targets isOnOffDutyAllowed, and any other value
 * targets isOperationalStatusAllowed. Each branch rebuilds the state from the value it has just
 * read, so a concurrent writer's change to another flag is carried over.
 */
package app.contacts5;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

// Updates one ContactFilterUIState field, chosen by the variant, with each emitted flag
public final class FilterUpdateCollector implements FlowCollector {
    public final int variant;
    public final ContactListViewModel2 viewModel;

    public FilterUpdateCollector(ContactListViewModel2 viewModel, int variant) {
        this.variant = variant;
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object flag, Continuation continuation) {
        switch (this.variant) {
            case 0: {
                boolean enabled = ((Boolean) flag).booleanValue();
                MutableStateFlow uiStateFlow = this.viewModel.uiState;
                Object currentState;
                while (true) {
                    currentState = uiStateFlow.getValue();
                    // Mask 5 keeps the first and third flags from currentState and sets
                    // isUserAvailabilityAllowed. If compareAndSet fails because another write
                    // landed, the loop rereads, so that write is not lost.
                    if (uiStateFlow.compareAndSet(currentState, ContactFilterUIState.copy((ContactFilterUIState) currentState, false, enabled, false, 5))) {
                        break;
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                boolean enabled = ((Boolean) flag).booleanValue();
                MutableStateFlow uiStateFlow = this.viewModel.uiState;
                Object currentState;
                while (true) {
                    currentState = uiStateFlow.getValue();
                    // Mask 3 keeps the first two flags and sets isOnOffDutyAllowed.
                    if (uiStateFlow.compareAndSet(currentState, ContactFilterUIState.copy((ContactFilterUIState) currentState, false, false, enabled, 3))) {
                        break;
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                boolean enabled = ((Boolean) flag).booleanValue();
                MutableStateFlow uiStateFlow = this.viewModel.uiState;
                Object currentState;
                while (true) {
                    currentState = uiStateFlow.getValue();
                    // Mask 6 keeps the last two flags and sets isOperationalStatusAllowed.
                    if (uiStateFlow.compareAndSet(currentState, ContactFilterUIState.copy((ContactFilterUIState) currentState, enabled, false, false, 6))) {
                        break;
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}

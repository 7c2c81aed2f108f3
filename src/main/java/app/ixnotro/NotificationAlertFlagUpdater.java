/*
 * Collects Boolean values into one flag of the notification state, picked by kind, using a
 * compare-and-set retry on the shared state flow.
 */
package app.ixnotro;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class NotificationAlertFlagUpdater implements FlowCollector {
    public final NotificationAlertViewModel viewModel;
    public final int kind;

    public NotificationAlertFlagUpdater(NotificationAlertViewModel viewModel, int kind) {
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
                // Null or non-Boolean values throw here.
                isAllowed = (Boolean) value;
                stateFlow = this.viewModel.state;
                // Mask 6 keeps free-call and walkie-talkie from the current state, so kind 0
                // changes only my-business.
                while (!stateFlow.compareAndSet(current = stateFlow.getValue(), NotificationAlertUiState.copy$default((NotificationAlertUiState) current, isAllowed, false, false, 6))) {
                }
                return Unit.INSTANCE;
            }
            case 1: {
                isAllowed = (Boolean) value;
                stateFlow = this.viewModel.state;
                // Mask 5 keeps my-business and walkie-talkie, so kind 1 changes only free-call.
                while (!stateFlow.compareAndSet(current = stateFlow.getValue(), NotificationAlertUiState.copy$default((NotificationAlertUiState) current, false, isAllowed, false, 5))) {
                }
                return Unit.INSTANCE;
            }
        }
        // Every kind other than 0 and 1 lands here; mask 3 keeps my-business and free-call and
        // changes walkie-talkie.
        isAllowed = (Boolean) value;
        stateFlow = this.viewModel.state;
        while (!stateFlow.compareAndSet(current = stateFlow.getValue(), NotificationAlertUiState.copy$default((NotificationAlertUiState) current, false, false, isAllowed, 3))) {
        }
        return Unit.INSTANCE;
    }
}

/*
 * Flow collector that receives whether settings may be modified, logs it under the SETTINGS tag,
 * and writes it into the view model's IxnoTroUiState with a compare-and-set retry loop on uiState,
 * returning Unit without suspending.
 */
package app.ixnotro;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

@SuppressWarnings("all")
public final class RemoteSettingsCollector implements FlowCollector {
    public final IxnoTroViewModel viewModel;

    public RemoteSettingsCollector(IxnoTroViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {

        // Each emitted value must be a non-null Boolean, or the unboxing cast fails.
        boolean isSettingsModificationAllowed = (Boolean) value;
        STWLoggerHelper.LOGGER.d(Pair.create("IxnoTroViewModel", "getRemoteSettingsChanges"), "SETTINGS",
                "IsSettingsModificationAllowed = " + isSettingsModificationAllowed);
        MutableStateFlow stateFlow = viewModel.uiState;
        IxnoTroUiState oldState;
        while (true) {
            oldState = (IxnoTroUiState) stateFlow.getValue();
            // Mask 511 (binary 111111111) keeps the first nine fields from oldState, so only the
            // tenth argument, isSettingsModificationAllowed, changes.
            if (stateFlow.compareAndSet(oldState, IxnoTroUiState.copy$default(oldState, false,
                    false, false, false, false, null, false, false,
                    false, isSettingsModificationAllowed, 511))) {
                break;
            }
        }

        return Unit.INSTANCE;
    }


}

/*
 * Holds UI state starting from ExtraMainUiState(null, ""). state is the same mutable flow, not a
 * read-only view.
 */
package app.dispatch3;

import androidx.lifecycle.ViewModel;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class StateViewModel extends ViewModel {
    public final MutableStateFlow mutableState = StateFlowKt.MutableStateFlow(new ExtraMainUiState(null, ""));

    public final MutableStateFlow state = mutableState;
}

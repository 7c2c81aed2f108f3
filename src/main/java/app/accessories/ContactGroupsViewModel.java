/*
 * Holds the loading state for the contact group list, starting at InitialState and exposed
 * read-only through state, plus the items list that ContactGroupsLoader appends to before it
 * publishes a SuccessState.
 */
package app.accessories;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;

import androidx.lifecycle.ViewModel;

import contact.status.InitialState;

import java.util.ArrayList;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class ContactGroupsViewModel extends ViewModel {
    public final MutableStateFlow mutableState = StateFlowKt.MutableStateFlow(InitialState.INSTANCE);

    public final StateFlow state = FlowKt.asStateFlow(mutableState);

    public final ArrayList items = new ArrayList();
}

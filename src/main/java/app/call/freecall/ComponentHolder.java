/*
 * A one-to-one VoIP view model over a FreeCallRepository: it hands the repository to the base
 * class, keeps it, and exposes its call-pair flow, its secondary-session-active flow and a
 * read-only StateFlow view of its secondaryCallState.
 */
package app.call.freecall;

import kotlinx.coroutines.flow.FlowKt;

import freecall.FreeCallRepository;

import voip.viewmodel.BaseVoipOneToOneViewModel;
import kotlinx.coroutines.flow.StateFlow;

public class ComponentHolder extends BaseVoipOneToOneViewModel {

    public final FreeCallRepository parent;
    public final StateFlow options;
    public final StateFlow store;
    public final StateFlow secondaryStore;

    public ComponentHolder(FreeCallRepository state) {
        super(state);
        this.parent = state;
        options = state.getCallPairFlow();
        store = state.getSecondarySessionActiveFlow();
        secondaryStore = FlowKt.asStateFlow(state.secondaryCallState);
    }
}

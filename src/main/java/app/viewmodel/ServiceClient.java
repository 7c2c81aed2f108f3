package app.viewmodel;

import app.call.CallVideoViewModel;

import kotlinx.coroutines.flow.FlowKt;

import voip.viewmodel.BaseVoipOneToOneViewModel;
import kotlinx.coroutines.flow.StateFlow;

/**
 * One-to-one call view model whose store is built from the config's acceptButtonState when it is
 * constructed.
 */
public final class ServiceClient extends BaseVoipOneToOneViewModel {
    public final CallVideoViewModel config;
    public final StateFlow store;

    public ServiceClient(CallVideoViewModel config) {
        super(config);
        this.config = config;
        store = FlowKt.asStateFlow(config.acceptButtonState);
    }
}

package app.viewmodel;

import app.call.CallVideoViewModel;

import app.flow.dispatch.AutoResponseStateFlow;

import voip.viewmodel.BaseVoipOneToOneViewModel;

/**
 * One-to-one call view model whose store is built from the config's autoResponseSource when it is
 * constructed.
 */
public final class ServiceClient extends BaseVoipOneToOneViewModel {
    public final CallVideoViewModel config;
    public final AutoResponseStateFlow store;

    public ServiceClient(CallVideoViewModel config) {
        super(config);
        this.config = config;
        store = new AutoResponseStateFlow(config.autoResponseSource);
    }
}

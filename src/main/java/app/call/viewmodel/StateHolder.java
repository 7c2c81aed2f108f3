/*
 * View model that passes its repository to the group call base class and exposes that repository's
 * talker-name flow as its settings flow.
 */
package app.call.viewmodel;

import ambient.listening.AmbientListeningRepository;
import kotlinx.coroutines.flow.StateFlow;
import voip.viewmodel.BaseVoipGroupViewModel;

public final class StateHolder extends BaseVoipGroupViewModel {
    public final StateFlow settings;

    public StateHolder(AmbientListeningRepository repository) {
        super(repository);
        this.settings = repository.talkerNameFlow;
    }
}

/*
 * Flow collector that writes each emitted Boolean into one flag of WalkieTalkieSettingsViewModel's
 * VoiceUIState, chosen by kind: 0 isVoipAlwaysConnectedAllowed, 1 isLiveReplayAllowed, 2
 * isFreeCallAllowed, 3 isWalkieTalkieAllowed, 4 isCallOutAllowed, 5 isConferenceCallAllowed, any
 * other value isVideoCallAllowed. Each branch reads the current state, builds a copy with that one
 * flag changed, and retries compareAndSet until no other writer has replaced the state in between;
 * it then returns Unit without suspending.
 */
package app.ixnotro;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class VoiceUIStateEmitter implements FlowCollector {

    public final WalkieTalkieSettingsViewModel viewModel;

    /**
     * Fixed per instance, so each collector serves exactly one flag.
     */
    public final int kind;

    public VoiceUIStateEmitter(WalkieTalkieSettingsViewModel viewModel, int kind) {
        this.viewModel = viewModel;
        this.kind = kind;
    }

    @Override
    public Object emit(Object p1, Continuation p2) {
        boolean isWalkieTalkieAllowed;
        MutableStateFlow stateFlow;
        VoiceUIState state;

        switch (kind) {
            case 0:
                // In every branch this local holds whichever flag kind selects; a null or
                // non-Boolean p1 fails the unboxing cast.
                isWalkieTalkieAllowed = (Boolean) p1;
                stateFlow = viewModel.state;
                while (true) {
                    state = (VoiceUIState) stateFlow.getValue();
                    // Mask 125 (binary 1111101) clears only bit 1, so isVoipAlwaysConnectedAllowed
                    // takes the new value and the other six flags are copied from state.
                    if (stateFlow.compareAndSet(state, VoiceUIState.copy$default(state, false, isWalkieTalkieAllowed, false, false,
                            false, false, false, 125))) {
                        break;
                    }
                }
                return Unit.INSTANCE;
            case 1:
                isWalkieTalkieAllowed = (Boolean) p1;
                stateFlow = viewModel.state;
                // The do-while loop works like the loop above, rereading and retrying until
                // compareAndSet succeeds; mask 126 leaves only bit 0, isLiveReplayAllowed, open.
                do {
                    state = (VoiceUIState) stateFlow.getValue();
                } while (!stateFlow.compareAndSet(state, VoiceUIState.copy$default(state, isWalkieTalkieAllowed,
                        false, false, false, false, false, false, 126)));
                return Unit.INSTANCE;
            case 2:
                isWalkieTalkieAllowed = (Boolean) p1;
                stateFlow = viewModel.state;
                // Mask 123 (binary 1111011) leaves only bit 2, isFreeCallAllowed, open.
                do {
                    state = (VoiceUIState) stateFlow.getValue();
                } while (!stateFlow.compareAndSet(state, VoiceUIState.copy$default(state, false, false, isWalkieTalkieAllowed,
                        false, false, false, false, 123)));
                return Unit.INSTANCE;

            case 3:
                isWalkieTalkieAllowed = (Boolean) p1;
                stateFlow = viewModel.state;
                // Mask 119 (binary 1110111) leaves only bit 3, isWalkieTalkieAllowed, open.
                do {
                    state = (VoiceUIState) stateFlow.getValue();
                } while (!stateFlow.compareAndSet(state, VoiceUIState.copy$default(state,
                        false, false, false, isWalkieTalkieAllowed, false, false, false, 119)));
                return Unit.INSTANCE;
            case 4:
                isWalkieTalkieAllowed = (Boolean) p1;
                stateFlow = viewModel.state;
                // Mask 111 (binary 1101111) leaves only bit 4, isCallOutAllowed, open.
                do {
                    state = (VoiceUIState) stateFlow.getValue();
                } while (!stateFlow.compareAndSet(state, VoiceUIState.copy$default(state,
                        false, false, false, false, isWalkieTalkieAllowed, false, false, 111)));
                return Unit.INSTANCE;
            case 5:
                isWalkieTalkieAllowed = (Boolean) p1;
                stateFlow = viewModel.state;
                // Mask 95 (binary 1011111) leaves only bit 5, isConferenceCallAllowed, open.
                do {
                    state = (VoiceUIState) stateFlow.getValue();
                } while (!stateFlow.compareAndSet(state, VoiceUIState.copy$default(state,
                        false, false, false, false, false, isWalkieTalkieAllowed, false, 95)));
                return Unit.INSTANCE;
            default:
                isWalkieTalkieAllowed = (Boolean) p1;
                stateFlow = viewModel.state;
                // Mask 63 (binary 0111111) leaves only bit 6, isVideoCallAllowed, open; every kind
                // outside 0 to 5 ends up here.
                do {
                    state = (VoiceUIState) stateFlow.getValue();
                } while (!stateFlow.compareAndSet(state, VoiceUIState.copy$default(state,
                        false, false, false, false, false, false, isWalkieTalkieAllowed, 63)));
                return Unit.INSTANCE;
        }

    }

}

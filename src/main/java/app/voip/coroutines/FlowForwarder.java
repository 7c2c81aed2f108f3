/*
 * Flow collector that writes each emitted Boolean into one view model state flow, chosen by the
 * index fixed at construction, so a single class can serve two different collections.
 */
package app.voip.coroutines;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

// Forwards each emitted boolean into the audio state (index 0) or the video state (any other index)
public final class FlowForwarder implements FlowCollector {
    public final int index;
    public final WaitingVoipSessionViewModel viewModel;

    public FlowForwarder(WaitingVoipSessionViewModel viewModel, int i) {
        this.index = i;
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        // The index is checked on every emission, but it is final, so one instance always writes
        // to the same flow.
        switch (index) {
            case 0:
                // The cast throws ClassCastException for a non-Boolean value; a null passes the
                // cast and is stored as is.
                Boolean audioState = (Boolean) obj;
                MutableStateFlow mutableAudioActive = viewModel.audioActive;
                mutableAudioActive.setValue(audioState);
                return Unit.INSTANCE;
            // Any index other than 0, such as 1 or -1, lands here; no index value is rejected.
            default:
                Boolean videoState = (Boolean) obj;
                MutableStateFlow mutableVideoActive = viewModel.videoActive;
                mutableVideoActive.setValue(videoState);
                return Unit.INSTANCE;
        }
    }
}

/*
 * Flow collector that writes each emitted Boolean into one flag of the view model's channel state.
 * mode picks the flag: 0 sets walkie-talkie, 1 emergency call, 2 emergency message and any other
 * value emergency ambient listening. Each case reads the current BleAccessoriesState and swaps in
 * a copy whose mask keeps the other three flags unchanged.
 */
package app.accessories;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class FlagUpdater implements FlowCollector {
    public final int mode;
    public final VoipPttViewModel viewModel;

    public FlagUpdater(VoipPttViewModel voipPttViewModel, int i) {
        this.mode = i;
        this.viewModel = voipPttViewModel;
    }

    // Each loop retries until the new state is swapped in atomically.
    @Override
    public final Object emit(Object obj, Continuation continuation) {
        switch (this.mode) {
            case 0:
                {
                    // Unboxing throws NullPointerException if null is emitted, so the source flow
                    // must emit non-null Booleans; the other cases unbox the same way.
                    boolean booleanValue = (Boolean) obj;
                    MutableStateFlow uiState = this.viewModel.getChannelState();
                    Object value;
                    // Mask 7 = 1+2+4 keeps call, message and ambient listening from the current
                    // state, so only the walkie-talkie flag takes booleanValue.
                    while (!uiState.compareAndSet(value = uiState.getValue(),
                            BleAccessoriesState.copy((BleAccessoriesState) value, false, false, false, booleanValue, 7))) {}
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    boolean booleanValue = (Boolean) obj;
                    MutableStateFlow uiState = this.viewModel.getChannelState();
                    Object value;
                    // Mask 14 = 2+4+8 keeps message, ambient listening and walkie-talkie,
                    // replacing only the call flag.
                    while (!uiState.compareAndSet(value = uiState.getValue(),
                            BleAccessoriesState.copy((BleAccessoriesState) value, booleanValue, false, false, false, 14))) {}
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    boolean booleanValue = (Boolean) obj;
                    MutableStateFlow uiState = this.viewModel.getChannelState();
                    Object value;
                    // Mask 13 = 1+4+8 keeps call, ambient listening and walkie-talkie, replacing
                    // only the message flag.
                    while (!uiState.compareAndSet(value = uiState.getValue(),
                            BleAccessoriesState.copy((BleAccessoriesState) value, false, booleanValue, false, false, 13))) {}
                    return Unit.INSTANCE;
                }
            default:
                {
                    boolean booleanValue = (Boolean) obj;
                    MutableStateFlow uiState = this.viewModel.getChannelState();
                    Object value;
                    // Mask 11 = 1+2+8 keeps call, message and walkie-talkie, replacing only the
                    // ambient listening flag.
                    while (!uiState.compareAndSet(value = uiState.getValue(),
                            BleAccessoriesState.copy((BleAccessoriesState) value, false, false, booleanValue, false, 11))) {}
                    return Unit.INSTANCE;
                }
        }
    }
}

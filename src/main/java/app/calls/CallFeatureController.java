package app.calls;

import Cn.E_2;

import Fn.K0_2;
import Fn.x0_2;

import androidx.lifecycle.v0_2;

import voip.viewmodel.DisposableViewModel;

public final class CallFeatureController extends DisposableViewModel {
    public final K0_2 uiState;

    public CallFeatureController() {
        // Starts with multi-channel disallowed. BeaconEntry is launched only after uiState is set.
        K0_2 stateOf = x0_2.c(new CustomChannelUIState(false));
        this.uiState = stateOf;
        E_2.u(v0_2.n(this), null, null, new BeaconEntry(this, null), 3);
    }
}

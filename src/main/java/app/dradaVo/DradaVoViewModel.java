package app.dradaVo;

import Cn.E_2;

import Fn.K0_2;
import Fn.x0_2;

import androidx.lifecycle.v0_2;

import voip.viewmodel.DisposableViewModel;

public final class DradaVoViewModel extends DisposableViewModel {
    public final K0_2 state;

    public DradaVoViewModel() {
        // Both features start disallowed until the first values arrive.
        DradaVoUIState initialState = new DradaVoUIState(false, false);
        this.state = x0_2.c(initialState);
        q1.a_2 scope = v0_2.n(this);
        // Both collectors run in the view model's scope and are cancelled when it is cleared.
        E_2.u(scope, null, null, new ValviRoMonitorCollector(this, null), 3);
        E_2.u(scope, null, null, new DradaVoMonitorCollector(this, null), 3);
    }
}

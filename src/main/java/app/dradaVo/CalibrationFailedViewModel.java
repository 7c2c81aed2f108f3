package app.dradaVo;

import Cn.E_2;

import Fn.K0_2;
import Fn.x0_2;

import androidx.lifecycle.v0_2;

import voip.viewmodel.DisposableViewModel;

public final class CalibrationFailedViewModel extends DisposableViewModel {
    public final K0_2 state;

    public CalibrationFailedViewModel() {
        // Both features start disallowed until the collectors deliver their first values.
        CalibrationFailedUIState initialState = new CalibrationFailedUIState(false, false);
        this.state = x0_2.c(initialState);
        q1.a_2 scope = v0_2.n(this);
        // Each collector runs in its own coroutine tied to the view model's lifecycle, so both
        // stop when it is cleared.
        E_2.u(scope, null, null, new ValviRoFeatureCollector(this, null), 3);
        E_2.u(scope, null, null, new DradaVoFeatureCollector(this, null), 3);
    }
}

package app.contacts5;

import Cn.E_2;
import Fn.K0_2;
import Fn.x0_2;
import voip.viewmodel.DisposableViewModel;

public final class ProcessContactSelectedPictureViewModel extends DisposableViewModel {
    /**
     * Starts as not publicly visible until PageEvent updates it.
     */
    public final K0_2 uiState = x0_2.c(new ProcessContactSelectedPictureUIState(false));

    public ProcessContactSelectedPictureViewModel() {
        E_2.u(androidx.lifecycle.v0_2.n(this), null, null, new PageEvent(this, null), 3);
    }
}

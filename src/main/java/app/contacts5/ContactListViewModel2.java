package app.contacts5;

import Cn.E_2;
import Fn.K0_2;
import Fn.x0_2;
import closeables.a_2;
import voip.viewmodel.DisposableViewModel;

public final class ContactListViewModel2 extends DisposableViewModel {
    /**
     * All three toggles start false until the launched collectors emit.
     */
    public final K0_2 uiState = x0_2.c(new ContactFilterUIState(false, false, false));

    public ContactListViewModel2() {
        // The three collectors run in the view model scope and stop when it is cleared.
        a_2 scope = androidx.lifecycle.v0_2.n(this);
        E_2.u(scope, null, null, new HistoryItemListener(this, null), 3);
        E_2.u(scope, null, null, new CallSessionManager(this, null), 3);
        E_2.u(scope, null, null, new AttendingParticipantListListener(this, null), 3);
    }
}

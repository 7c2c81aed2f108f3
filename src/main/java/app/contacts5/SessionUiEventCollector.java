package app.contacts5;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import Fn.k_2;
import Xl.m_2;
import app.callstate.CallState;
import bm.d_2;

// Logs each session UI event and stores it in the view model
public final class SessionUiEventCollector implements k_2 {
    public final ContactListViewModel viewModel;

    public SessionUiEventCollector(ContactListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object obj, d_2 continuation) {
        CallState callState = (CallState) obj;
        // Logged before storing, so every event appears in the log even if setValue throws.
        STWLoggerHelper.LOGGER.d(Pair.create("ContactListViewModel", "initFloatingPushButtonModel"), "CONTACT", "sessionUiEventValue =" + callState);
        // The whole CallState is stored, and organizationName takes each emission unchecked.
        this.viewModel.organizationName.setValue(callState);
        return m_2.a;
    }
}

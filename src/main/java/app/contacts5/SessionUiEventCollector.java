/*
 * Casts each emitted value to CallState, logs its string form under the CONTACT tag through
 * STWLoggerHelper.LOGGER.d, then writes it into the view model's organizationName holder. The cast
 * comes first, so a non-CallState emission throws ClassCastException and nothing is logged or
 * stored.
 */
package app.contacts5;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;
import app.callstate.CallState;
import kotlin.coroutines.Continuation;

// Logs each session UI event and stores it in the view model
public final class SessionUiEventCollector implements FlowCollector {
    public final ContactListViewModel viewModel;

    public SessionUiEventCollector(ContactListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        CallState callState = (CallState) obj;
        STWLoggerHelper.LOGGER.d(Pair.create("ContactListViewModel", "initFloatingPushButtonModel"), "CONTACT", "sessionUiEventValue =" + callState);
        this.viewModel.organizationName.setValue(callState);
        return Unit.INSTANCE;
    }
}

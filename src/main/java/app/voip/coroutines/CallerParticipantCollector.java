/*
 * Flow collector that logs each emitted contact's system contact id and stores the whole contact
 * in the view model's callerParticipant state flow, which the view model combines with the
 * prearranged group.
 */
package app.voip.coroutines;

import android.util.Pair;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

import kotlin.Unit;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact;

public final class CallerParticipantCollector implements FlowCollector {
    public final WaitingVoipSessionViewModel viewModel;

    public CallerParticipantCollector(WaitingVoipSessionViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        // A null emission is allowed: the log shows null and callerParticipant is reset to null.
        STWSingleContact contact = (STWSingleContact) value;
        STWLoggerHelper.LOGGER.d(Pair.create("WaitingVoipSessionViewModel", "callerParticipant"), "VOIP", "callerParticipant is here " + (contact != null ? contact.getSystemContactID() : null));
        viewModel.callerParticipant.setValue(contact);
        return Unit.INSTANCE;
    }
}

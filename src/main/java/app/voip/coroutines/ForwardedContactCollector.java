/*
 * Flow collector that logs each emitted contact's system contact id and publishes only its display
 * name, not the contact itself, to the view model's forwardedContactName flow.
 */
package app.voip.coroutines;

import android.util.Pair;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

import kotlin.Unit;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact;

public final class ForwardedContactCollector implements FlowCollector {
    public final WaitingVoipSessionViewModel viewModel;

    public ForwardedContactCollector(WaitingVoipSessionViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        STWSingleContact contact = (STWSingleContact) value;
        STWLoggerHelper.LOGGER.d(Pair.create("WaitingVoipSessionViewModel", "ForwardedContact"), "VOIP", "ForwardedContact is " +
                (contact != null ? contact.getSystemContactID() : null));
        // A null contact clears the name to null instead of keeping the previous one.
        viewModel.forwardedContactName.setValue(contact != null ? contact.getDisplayName() : null);
        return Unit.INSTANCE;
    }
}

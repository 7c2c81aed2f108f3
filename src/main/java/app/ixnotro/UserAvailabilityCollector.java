/*
 * Collects user availability numbers, logs a fixed message for each, and writes the value into the
 * settings list state through a compare-and-set retry.
 */
package app.ixnotro;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class UserAvailabilityCollector implements FlowCollector {
    public final SettingsValviRoViewModel viewModel;

    public UserAvailabilityCollector(SettingsValviRoViewModel settingsListViewModel) {
        this.viewModel = settingsListViewModel;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        // Accepts any Number and truncates it to int; a null or non-Number value throws.
        int availability = ((Number) value).intValue();
        STWLoggerHelper.LOGGER.i(Pair.create("SettingsListViewModel", "getUserAvailability"), "APPLICATION",
                "User availability changed");

        MutableStateFlow stateFlow = this.viewModel.state;

        Object current;
        SettingsListUIState copy;
        do {
            current = stateFlow.getValue();
            // availability goes in the fifteenth value position with mask 114687, null in the
            // string position; the loop rebuilds from the newest state until compareAndSet
            // succeeds.
            copy = SettingsListUIState.copy((SettingsListUIState) current, false, false, false, false, false,
                    false, false, false, false,
                    false, false, false, false,
                    null, availability, false, false, 114687);
        } while (!stateFlow.compareAndSet(current, copy));

        return Unit.INSTANCE;
    }
}

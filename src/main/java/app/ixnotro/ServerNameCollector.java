/*
 * Collects server name strings, logs a fixed message for each, and writes the name into the
 * settings list state with a compare-and-set retry.
 */
package app.ixnotro;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class ServerNameCollector implements FlowCollector {
    public final SettingsValviRoViewModel viewModel;

    public ServerNameCollector(SettingsValviRoViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        // A non-String value fails this cast.
        String serverName = (String) value;
        // The log line does not include the name itself.
        STWLoggerHelper.LOGGER.i(Pair.create("SettingsListViewModel", "getServerName"), "APPLICATION",
                "Server name changed");

        MutableStateFlow stateFlow = this.viewModel.state;

        Object current;
        SettingsListUIState copy;
        do {
            current = stateFlow.getValue();
            // serverName goes in the fourteenth value position with mask 122879; the loop rebuilds
            // from the newest state until compareAndSet succeeds.
            copy = SettingsListUIState.copy((SettingsListUIState) current, false, false, false, false, false, false,
                    false, false, false, false, false,
                    false, false, serverName, 0,
                    false, false, 122879);
        } while (!stateFlow.compareAndSet(current, copy));

        return Unit.INSTANCE;
    }
}

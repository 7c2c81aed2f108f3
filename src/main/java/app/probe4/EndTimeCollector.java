/*
 * Receives each value from the view model's end-time flow, logs it under the PROBE tag and stores
 * it in the view model's endTime field, so the field follows the latest emission.
 */
package app.probe4;

import android.util.Pair;

import logging.LogHelper;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class EndTimeCollector implements FlowCollector {
    public final ProbeStarterViewModel viewModel;

    public EndTimeCollector(ProbeStarterViewModel probeStarterViewModel) {
        this.viewModel = probeStarterViewModel;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        ProbeStarterViewModel probeStarterViewModel;
        // Casting to Number accepts any boxed numeric type; a value of another type throws
        // ClassCastException before the log line and before the assignment.
        long longValue = ((Number) obj).longValue();
        STWLoggerHelper.LOGGER.d(Pair.create("ProbeStarterViewModel", "collectEndTime"), "PROBE", LogHelper.withPrefix(longValue, "endTime = "));
        probeStarterViewModel = this.viewModel;
        probeStarterViewModel.endTime = longValue;
        return Unit.INSTANCE;
    }
}

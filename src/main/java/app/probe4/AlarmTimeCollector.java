/*
 * Receives each value from the view model's alarm-time flow, logs it under the PROBE tag and
 * stores it in the view model's alarmTime field, so the field follows the latest emission.
 */
package app.probe4;

import android.util.Pair;

import logging.LogHelper;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class AlarmTimeCollector implements FlowCollector {
    public final ProbeStarterViewModel viewModel;

    public AlarmTimeCollector(ProbeStarterViewModel probeStarterViewModel) {
        this.viewModel = probeStarterViewModel;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        ProbeStarterViewModel probeStarterViewModel;
        // The value arrives as a raw Object; casting to Number accepts any boxed numeric type,
        // while a non-Number throws ClassCastException before anything is logged.
        long longValue = ((Number) obj).longValue();
        STWLoggerHelper.LOGGER.d(Pair.create("ProbeStarterViewModel", "collectAlarmTime"), "PROBE", LogHelper.withPrefix(longValue, "alarmTime = "));
        probeStarterViewModel = this.viewModel;
        probeStarterViewModel.alarmTime = longValue;
        return Unit.INSTANCE;
    }
}

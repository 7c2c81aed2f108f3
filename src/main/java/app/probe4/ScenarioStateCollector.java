/*
 * Receives each ConversationStatus from the view model's scenario state flow, logs it under PROBE
 * and stores it in the view model's scenarioState field.
 */
package app.probe4;

import android.util.Pair;

import app.status.ConversationStatus;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class ScenarioStateCollector implements FlowCollector {
    public final ProbeStarterViewModel viewModel;

    public ScenarioStateCollector(ProbeStarterViewModel probeStarterViewModel) {
        this.viewModel = probeStarterViewModel;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        ProbeStarterViewModel probeStarterViewModel;
        // A value that is not a ConversationStatus throws ClassCastException here; null passes the
        // cast and is logged as the text null.
        ConversationStatus conversationStatus = (ConversationStatus) obj;
        STWLoggerHelper.LOGGER.d(Pair.create("ProbeStarterViewModel", "collectScenarioState"), "PROBE", "probeState = " + conversationStatus);
        probeStarterViewModel = this.viewModel;
        probeStarterViewModel.scenarioState = conversationStatus;
        return Unit.INSTANCE;
    }
}

/*
 * View model that mirrors the probe scenario held by the SettingsRepository singleton. Each
 * repository flow is shared into the view-model scope with eager start and a replay of one, and
 * status becomes a StateFlow that starts at ENDED. Three collectors copy the end time, alarm time
 * and status into the plain fields endTime, alarmTime and scenarioState, and a fourth coroutine
 * runs MStateCollector. All sharing and collection end when the view-model scope is cancelled.
 */
package app.probe4;

import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;
import kotlinx.coroutines.flow.SharingStarted;
import kotlinx.coroutines.channels.BufferOverflow;

import androidx.lifecycle.ViewModel;
import kotlin.coroutines.EmptyCoroutineContext;

import app.probe3.SettingsRepository;

import app.status.ConversationStatus;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.flow.FlowKt;

public final class ProbeStarterViewModel extends ViewModel {
    public boolean isEnabled;
    public final SettingsRepository scenario;
    public final SharedFlow resultFlow;
    public final SharedFlow<Integer> pendingFlow;
    public final SharedFlow progressFlow;
    public final MutableSharedFlow eventFlow;
    public final SharedFlow eventFlowView;
    public final SharedFlow remainingFlow;
    public final SharedFlow<Integer> durationFlow;
    public final SharedFlow stateFlow;
    public final SharedFlow<Integer> timerFlow;
    public final StateFlow scenarioStateFlow;

    public long endTime;
    public long alarmTime;

    public ConversationStatus scenarioState;

    public ProbeStarterViewModel() {
        this.scenario = SettingsRepository.getInstance();
        this.isEnabled = true;
        // Must be set before stateIn below, which takes it as the initial value.
        this.scenarioState = ConversationStatus.ENDED;

        // The sources are timerFlow from successful, durationFlow from failed, pendingFlow from
        // aborted, stateFlow from executed and remainingFlow from startTime. Eagerly starts each
        // upstream at construction, and replay 1 gives a late subscriber the latest value.
        this.timerFlow = (SharedFlow) FlowKt.shareIn(this.scenario.successful, ViewModelKt.getViewModelScope(this), SharingStarted.Companion.getEagerly(), 1);

        this.durationFlow = (SharedFlow) FlowKt.shareIn(this.scenario.failed, ViewModelKt.getViewModelScope(this), SharingStarted.Companion.getEagerly(), 1);

        this.pendingFlow = (SharedFlow) FlowKt.shareIn(this.scenario.aborted, ViewModelKt.getViewModelScope(this), SharingStarted.Companion.getEagerly(), 1);

        this.stateFlow = FlowKt.shareIn(this.scenario.executed, ViewModelKt.getViewModelScope(this), SharingStarted.Companion.getEagerly(), 1);

        this.remainingFlow = FlowKt.shareIn(this.scenario.startTime, ViewModelKt.getViewModelScope(this), SharingStarted.Companion.getEagerly(), 1);

        // Collectors of scenarioStateFlow see ENDED until status first emits, then its latest
        // value.
        this.scenarioStateFlow = FlowKt.stateIn(this.scenario.status, ViewModelKt.getViewModelScope(this), SharingStarted.Companion.getEagerly(), this.scenarioState);

        // progressFlow and resultFlow replay 1 value, like the other
        // counters and timestamps.
        this.progressFlow = FlowKt.shareIn(this.scenario.endTime, ViewModelKt.getViewModelScope(this), SharingStarted.Companion.getEagerly(), 1);

        this.resultFlow = FlowKt.shareIn(this.scenario.alarmTime, ViewModelKt.getViewModelScope(this), SharingStarted.Companion.getEagerly(), 1);

        // With replay 0, no extra buffer and SUSPEND, emit on eventFlow suspends until every
        // subscriber has taken the value, and an emit with no subscribers is dropped;
        // eventFlowView exposes it read-only.
        MutableSharedFlow events = SharedFlowKt.MutableSharedFlow(0, 0, BufferOverflow.SUSPEND);
        this.eventFlow = events;
        this.eventFlowView = FlowKt.asSharedFlow(events);

        // progressFlow shares scenario.endTime, so EndTimeCollector writes each end time into
        // endTime; the field stays 0 until the first emission.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> this.progressFlow.collect(new EndTimeCollector(this), continuation));

        // resultFlow shares scenario.alarmTime and fills alarmTime in the same way, staying 0
        // until the first value.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> this.resultFlow.collect(new AlarmTimeCollector(this), continuation));

        // Keeps scenarioState in step with scenarioStateFlow; the first value collected is the
        // StateFlow's current value.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> this.scenarioStateFlow.collect(new ScenarioStateCollector(this), continuation));

        // MStateCollector is passed directly as the coroutine block and is built with a null
        // continuation, unlike the three lambdas above.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MStateCollector(this, null));
    }
}

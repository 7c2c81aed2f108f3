package app.probe4;

import Fn.r0_2;
import kotlinx.coroutines.flow.StateFlow;
import Fn.w0_2;
import Fn.x0_2;

import androidx.lifecycle.ViewModel;
import kotlin.coroutines.EmptyCoroutineContext;

import app.probe3.SettingsRepository;

import app.status.ConversationStatus;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.flow.FlowKt;

/**
 * View model that mirrors scenario repository values as state flows tied to its own scope and
 * keeps a few of them in plain fields.
 */
public final class ProbeStarterViewModel extends ViewModel {
    public boolean isEnabled;
    public final SettingsRepository scenario;
    public final r0_2 resultFlow;
    public final r0_2 pendingFlow;
    public final r0_2 progressFlow;
    public final w0_2 eventFlow;
    public final r0_2 eventFlowView;
    public final r0_2 remainingFlow;
    public final r0_2 durationFlow;
    public final r0_2 stateFlow;
    public final r0_2 timerFlow;
    public final StateFlow scenarioStateFlow;

    public long endTime;
    public long alarmTime;

    public ConversationStatus scenarioState;

    public ProbeStarterViewModel() {
        this.scenario = SettingsRepository.getInstance();
        this.isEnabled = true;
        // ENDED is the initial value given to scenarioStateFlow below, so the UI sees it until the
        // repository emits.
        this.scenarioState = ConversationStatus.ENDED;

        this.timerFlow = FlowKt.shareIn(this.scenario.timestampTwo, ViewModelKt.getViewModelScope(this), Fn.A0_2.a, 1);

        this.durationFlow = FlowKt.shareIn(this.scenario.timestampThree, ViewModelKt.getViewModelScope(this), Fn.A0_2.a, 1);

        this.pendingFlow = FlowKt.shareIn(this.scenario.timestampFour, ViewModelKt.getViewModelScope(this), Fn.A0_2.a, 1);

        this.stateFlow = FlowKt.shareIn(this.scenario.counterOne, ViewModelKt.getViewModelScope(this), Fn.A0_2.a, 1);

        this.remainingFlow = FlowKt.shareIn(this.scenario.counterTwo, ViewModelKt.getViewModelScope(this), Fn.A0_2.a, 1);

        this.scenarioStateFlow = x0_2.B(this.scenario.timestampOne, ViewModelKt.getViewModelScope(this), Fn.A0_2.a, this.scenarioState);

        // progressFlow and resultFlow start at 0 instead of the initial value 1 used by the other
        // counters and timestamps.
        this.progressFlow = FlowKt.shareIn(this.scenario.lastSyncTime, ViewModelKt.getViewModelScope(this), Fn.A0_2.a, 0);

        this.resultFlow = FlowKt.shareIn(this.scenario.conversationName, ViewModelKt.getViewModelScope(this), Fn.A0_2.a, 0);

        // Event flow has no replay and a buffer, so events emitted with no collector are not
        // replayed to later subscribers.
        w0_2 events = x0_2.b(0, 7, null);
        this.eventFlow = events;
        this.eventFlowView = new r0_2(events);

        // The four collectors share the view model scope and stop when it is cleared.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new HStateCollector(this, null));

        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LStateCollector(this, null));

        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new KStateCollector(this, null));

        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MStateCollector(this, null));
    }
}

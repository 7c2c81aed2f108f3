package app.probe4;

import Fn.r0_2;
import Fn.s0_2;
import Fn.w0_2;
import Fn.x0_2;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.v0_2;

import app.probe3.SettingsRepository;

import app.scenario.ConversationStatus;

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
    public final s0_2 scenarioStateFlow;

    public long endTime;
    public long alarmTime;

    public ConversationStatus scenarioState;

    public ProbeStarterViewModel() {
        this.scenario = SettingsRepository.lock.getInstance();
        this.isEnabled = true;
        // ENDED is the initial value given to scenarioStateFlow below, so the UI sees it until the
        // repository emits.
        this.scenarioState = ConversationStatus.ENDED;

        this.timerFlow = x0_2.A(this.scenario.timestampTwo, v0_2.n(this), Fn.A0_2.a, 1);

        this.durationFlow = x0_2.A(this.scenario.timestampThree, v0_2.n(this), Fn.A0_2.a, 1);

        this.pendingFlow = x0_2.A(this.scenario.timestampFour, v0_2.n(this), Fn.A0_2.a, 1);

        this.stateFlow = x0_2.A(this.scenario.counterOne, v0_2.n(this), Fn.A0_2.a, 1);

        this.remainingFlow = x0_2.A(this.scenario.counterTwo, v0_2.n(this), Fn.A0_2.a, 1);

        this.scenarioStateFlow = x0_2.B(this.scenario.timestampOne, v0_2.n(this), Fn.A0_2.a, this.scenarioState);

        // progressFlow and resultFlow start at 0 instead of the initial value 1 used by the other
        // counters and timestamps.
        this.progressFlow = x0_2.A(this.scenario.lastSyncTime, v0_2.n(this), Fn.A0_2.a, 0);

        this.resultFlow = x0_2.A(this.scenario.conversationName, v0_2.n(this), Fn.A0_2.a, 0);

        // Event flow has no replay and a buffer, so events emitted with no collector are not
        // replayed to later subscribers.
        w0_2 events = x0_2.b(0, 7, null);
        this.eventFlow = events;
        this.eventFlowView = new r0_2(events);

        // The four collectors share the view model scope and stop when it is cleared.
        Cn.E_2.u(v0_2.n(this), null, null, new HStateCollector(this, null), 3);

        Cn.E_2.u(v0_2.n(this), null, null, new LStateCollector(this, null), 3);

        Cn.E_2.u(v0_2.n(this), null, null, new KStateCollector(this, null), 3);

        Cn.E_2.u(v0_2.n(this), null, null, new MStateCollector(this, null), 3);
    }
}

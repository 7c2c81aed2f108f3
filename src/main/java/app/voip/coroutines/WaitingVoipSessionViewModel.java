/*
 * Holds the waiting VoIP session screen's state as state flows and wires them together in the
 * constructor. The prearranged group and caller participant are combined into
 * combinedContactState, which runs only while it is observed. The audio, video and cellular flags
 * are combined into callStateFlow. The constructor also launches two coroutines in the view model
 * scope and subscribes to four cellular call events. onCleared disposes those subscriptions and
 * releases the callbacks held in callbackHolder.
 */
package app.voip.coroutines;

import app.util.VideoConfEventListener;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.FlowKt;

import android.util.Pair;

import androidx.lifecycle.ViewModel;
import kotlinx.coroutines.CoroutineStart;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.jitsi.JitsiMeetManager;
import com.dormeren.smartms.voip.service.VoipMainManager;

import logging.LogHelper;

import voip.tasks.WaitingVoipRepositoryImpl;
import kotlinx.coroutines.Dispatchers;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.flow.StateFlow;

public final class WaitingVoipSessionViewModel extends ViewModel {
    /**
     * Assigned outside the constructor and possibly still null, which is why onCleared checks it
     * before disposing.
     */
    public Disposable sessionDisposable;
    public STWVCall currentCall;
    /**
     * Starts false; the close coroutines set it to true to ask the screen to finish.
     */
    public final MutableStateFlow closeActivity;
    public final MutableStateFlow contactFlow;
    /** The kind of the waiting call (app.voip.types.CallType), set by CallStateCollector. */
    public final MutableStateFlow contactType = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(null);
    public final MutableStateFlow forwardedContactName;
    public final MutableStateFlow audioActive;
    public final MutableStateFlow videoActive;
    public final MutableStateFlow cellCallOngoing;
    public final MutableStateFlow callerParticipant;
    public final MutableStateFlow prearrangedGroup;
    public final StateFlow combinedContactState;
    public final Flow callStateFlow;
    public final WaitingVoipRepositoryImpl callbackHolder = new WaitingVoipRepositoryImpl();
    public final Disposable callEventSubscription;

    public WaitingVoipSessionViewModel() {
        Boolean dFals = false;
        this.closeActivity = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(dFals);
        this.contactFlow = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(null);
        this.forwardedContactName = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(null);
        this.audioActive = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(dFals);
        this.videoActive = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(dFals);
        // Seeded from the call manager's current cellular call state, so the flag is correct
        // before any call event arrives.
        this.cellCallOngoing = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(STWCallManager.getInstance().existOngoingCellularCall());
        this.callerParticipant = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(null);
        this.prearrangedGroup = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(null);
        // Read-only views feed the combine, so writes can only go through the mutable fields.
        StateFlow statePrearranged = FlowKt.asStateFlow(this.prearrangedGroup);
        StateFlow stateCaller = FlowKt.asStateFlow(this.callerParticipant);
        ContactSettingsCoroutine contactSettings = new ContactSettingsCoroutine(0);
        kotlin.jvm.functions.Function3 contactTransform = (group, caller, continuation) -> contactSettings.run(group, caller, (kotlin.coroutines.Continuation) continuation);
        // The combine starts with the first subscriber and stops 5000 ms after the last one
        // leaves. Long.MAX_VALUE keeps the last value cached rather than resetting it, and the
        // value is null until the first combined result arrives.
        this.combinedContactState = FlowKt.stateIn(FlowKt.combine(statePrearranged, stateCaller, contactTransform), ViewModelKt.getViewModelScope(this), kotlinx.coroutines.flow.SharingStarted.Companion.WhileSubscribed(5000L, Long.MAX_VALUE), null);
        StateFlow audioF = FlowKt.asStateFlow(this.audioActive);
        StateFlow videoF = FlowKt.asStateFlow(this.videoActive);
        StateFlow cellCallS = FlowKt.asStateFlow(this.cellCallOngoing);
        // The null continuation makes this instance a template; combine calls its invoke, which
        // builds a fresh combiner for each set of values.
        ThreeStateCombiner combiner = new ThreeStateCombiner(4, null);
        // Emits an OtherCallsState built from audio, video and cellular call flags, in that order.
        this.callStateFlow = FlowKt.combine(audioF, videoF, cellCallS, combiner);
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MediaStateCoroutine(this, null));
        // The four event types are exactly those CallStateUpdater acts on. The returned handle is
        // kept so that onCleared can dispose it.
        this.callEventSubscription = STWCallApi.INSTANCE.subscribeFor(new String[]{"cell.call.ringing", "cell.call.started", "cell.call.ended",
                "cell.call.missed"}, new CallEventListener(this, 0));
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ContactStateCoroutine(this, null));
    }

    /**
     * Static helper that takes the view model explicitly. It returns as soon as the coroutine is
     * launched, without waiting for the message to be shown.
     */
    public static final void showMessage(WaitingVoipSessionViewModel viewModel, String message) {
        // Runs on the Dispatchers.getIO() dispatcher inside the view model scope, so it is cancelled when the view
        // model is cleared.
        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, new ShowMessageCoroutine(viewModel, message, null));
    }

    @Override
    public final void onCleared() {
        // Each resource is null-checked because it may never have been set; each present one is
        // released once here.
        Disposable eventSubscription = this.callEventSubscription;
        if (eventSubscription != null) {
            eventSubscription.dispose();
        }

        Disposable session = this.sessionDisposable;
        if (session != null) {
            session.dispose();
        }

        VoipMainManager.IAudioRecordingConfigChangeCallback audioCallback = this.callbackHolder.audioRecordingCallback;
        if (audioCallback != null) {
            VoipMainManager.INSTANCE.unregisterForAudioRecordingConfigChange(audioCallback);
        }

        VideoConfEventListener videoConfListener = this.callbackHolder.waitingCallback;
        if (videoConfListener != null) {
            // The listener is unregistered only when the boolean read with this fixed id is true;
            // otherwise only a warning is logged.
            if (!LogHelper.readBoolean(2131034182)) {
                STWLoggerHelper.LOGGER.w(Pair.create("JitsiRepoImpl", "unregisterForVideoConfEvents"),
                        "VIDEO_CONFERENCING", "Jitsi Meeting config is disabled !");
            } else {
                JitsiMeetManager.getInstance().unregisterForVideoConfEvents(videoConfListener);
            }
        }

        Disposable repositoryDisposable = this.callbackHolder.disposable;
        if (repositoryDisposable != null) {
            repositoryDisposable.dispose();
        }

        // Dropping the holder's callback and notifier references after unregistering keeps them
        // from being reached through callbackHolder again.
        this.callbackHolder.audioRecordingCallback = null;
        this.callbackHolder.waitingCallback = null;
        this.callbackHolder.notifier = null;
        STWLoggerHelper.LOGGER.d(Pair.create("WaitingVoipSessionViewModel", "onCleared"), "VOIP",
                "viewmodel is being cleared");
        // Called last, after every subscription and callback above has been released.
        super.onCleared();
    }
}

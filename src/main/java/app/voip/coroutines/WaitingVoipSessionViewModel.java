package app.voip.coroutines;

import app.util.VideoConfEventListener;

import Cn.E_2;
import Cn.N;

import Fn.A0_2;
import Fn.Flow;
import Fn.I_2;
import Fn.StateFlowImpl;
import Fn.n0_2;
import Fn.s0_2;
import Fn.x0_2;

import android.util.Pair;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.v0_2;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.jitsi.JitsiMeetManager;
import com.dormeren.smartms.voip.service.VoipMainManager;

import util.LogHelper;

import voip.tasks.WaitingVoipRepositoryImpl;

public final class WaitingVoipSessionViewModel extends ViewModel {
    public Disposable sessionDisposable;
    public STWVCall currentCall;
    public final StateFlowImpl closeActivity;
    public final StateFlowImpl contactFlow;
    public final StateFlowImpl forwardedContactName;
    public final StateFlowImpl audioActive;
    public final StateFlowImpl videoActive;
    public final StateFlowImpl cellCallOngoing;
    public final StateFlowImpl callerParticipant;
    public final StateFlowImpl prearrangedGroup;
    public final s0_2 combinedContactState;
    public final I_2 callStateFlow;
    public final WaitingVoipRepositoryImpl callbackHolder = new WaitingVoipRepositoryImpl();
    public final Disposable callEventSubscription;

    public WaitingVoipSessionViewModel() {
        Boolean dFals = false;
        this.closeActivity = app.flow.dispatch.MutableStateFlow(dFals);
        this.contactFlow = app.flow.dispatch.MutableStateFlow(null);
        this.forwardedContactName = app.flow.dispatch.MutableStateFlow(null);
        this.audioActive = app.flow.dispatch.MutableStateFlow(dFals);
        this.videoActive = app.flow.dispatch.MutableStateFlow(dFals);
        // Seeded from the current cellular call state, so a call already in progress is reflected
        // before any event arrives.
        this.cellCallOngoing = app.flow.dispatch.MutableStateFlow(STWCallManager.getInstance().existOngoingCellularCall());
        this.callerParticipant = app.flow.dispatch.MutableStateFlow(null);
        this.prearrangedGroup = app.flow.dispatch.MutableStateFlow(null);
        s0_2 statePrearranged = new s0_2(this.prearrangedGroup);
        s0_2 stateCaller = new s0_2(this.callerParticipant);
        ContactSettingsCoroutine contactTransform = new ContactSettingsCoroutine(3, 0, null);
        // The combined contact state lives in the view model scope, keeps collecting for 5000 ms
        // after the last subscriber leaves, and starts as null.
        this.combinedContactState = x0_2.stateIn(new n0_2(statePrearranged, stateCaller, contactTransform, 0),
                v0_2.n(this),
                A0_2.a(2, 5000L),
                null
        );
        s0_2 audioF = new s0_2(this.audioActive);
        s0_2 videoF = new s0_2(this.videoActive);
        s0_2 cellCallS = new s0_2(this.cellCallOngoing);
        ThreeStateCombiner combiner = new ThreeStateCombiner(4, null);
        // Emits a ThreeStateResult built from audio, video and cellular call flags, in that order.
        this.callStateFlow = new I_2(1, new Flow[]{audioF, videoF, cellCallS}, combiner);
        E_2.u(v0_2.n(this), null, null, new MediaStateCoroutine(this, null), 3);
        // Subscribes to exactly the event types CallStateUpdater handles; this subscription is
        // disposed in onCleared.
        this.callEventSubscription = STWCallApi.INSTANCE.subscribeFor(new String[]{"cell.call.ringing", "cell.call.started", "cell.call.ended",
                "cell.call.missed"}, new CallEventHandler(this, 0));
        E_2.u(v0_2.n(this), null, null, new ContactStateCoroutine(this, null), 3);
    }

    public static final void showMessage(WaitingVoipSessionViewModel viewModel, String message) {
        // Runs on the N.b dispatcher inside the view model scope, so it is cancelled when the view
        // model is cleared.
        E_2.u(v0_2.n(viewModel), N.b, null, new ShowMessageCoroutine(viewModel, message, null), 2);
    }

    @Override
    public final void onCleared() {
        Disposable eventSubscription = this.callEventSubscription;
        // Each resource is null-checked because it may never have been created.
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
            // The video conference listener is only unregistered when the Jitsi setting is
            // enabled; otherwise a warning is logged and the listener stays registered.
            if (!LogHelper.isEnabled(2131034182)) {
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

        // The holder references are cleared after unregistering so the callbacks cannot be reached
        // from this view model again.
        this.callbackHolder.audioRecordingCallback = null;
        this.callbackHolder.waitingCallback = null;
        this.callbackHolder.notifier = null;
        STWLoggerHelper.LOGGER.d(Pair.create("WaitingVoipSessionViewModel", "onCleared"), "VOIP",
                "viewmodel is being cleared");
        // The superclass is called last, after every subscription and callback has been released.
        super.onCleared();
    }
}

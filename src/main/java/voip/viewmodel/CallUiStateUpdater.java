/*
 * Combines an allowed flag with an active call count and derives a recording value that it hands
 * to the view model's recordingState. invoke unboxes the two emitted values into a fresh instance,
 * and invokeSuspend then reads that instance. A call in status 3 short-circuits to the video
 * streaming job and leaves recordingState untouched. Otherwise the value is false only when the
 * relevant inputs are all off. For ordinary calls those inputs are the allowed flag and the call
 * count. For emergency or type 7 calls they are the cell call status and either the conference
 * result or the call count.
 */
package voip.viewmodel;

import kotlinx.coroutines.Job;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;

import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.jitsi.JitsiMeetManager;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;

import util.CommonUtils;

/**
 * Combines the upstream is-allowed flow with the active call count, then updates
 * the recording state.
 */
public final class CallUiStateUpdater extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    /**
     * Latest allowed flag from upstream; it is not read for emergency or type 7 calls.
     */
    public boolean allowed;

    /**
     * Latest active call count: 0 means no call, and a count above 1 triggers the conference
     * lookup.
     */
    public int activeCallCount;

    // owning ViewModel
    public final BaseVoIPViewModel viewModel;

    public CallUiStateUpdater(BaseVoIPViewModel viewModel, Continuation completion) {
        super(3, completion);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object obj1, Object obj2, Object obj3) {
        boolean callCount = (Boolean) obj1;
        int interval = ((Number)obj2).intValue();
        Continuation callLimit = (Continuation)obj3;
        CallUiStateUpdater stateUpdater = new CallUiStateUpdater(this.viewModel, callLimit);
        stateUpdater.allowed = callCount;
        stateUpdater.activeCallCount = interval;
        // Returns whatever invokeSuspend returns, and every branch there returns Unit.
        return stateUpdater.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutinesingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);

        boolean allowed = this.allowed;
        int activeCallCount = this.activeCallCount;
        BaseVoIPViewModel viewModel = this.viewModel;
        STWVCall call = viewModel.getActiveCall();
        Unit unit = Unit.INSTANCE;
        // for a call in status 3 only the video streaming job is cancelled
        if (call != null && call.getCallStatus() == 3) {
            Job vj = viewModel.videoStreamingJob;
            if (vj != null) {
                vj.c(null);
            }
            return unit;
        }

        boolean recordingAllowed = true;
        int confExists;
        // With one call or none, confExists is 0 without any lookup. With more calls and the
        // feature flag off, a warning is logged and the result is also 0.
        if (activeCallCount > 1) {
            boolean ongoingConference;
            if (!CommonUtils.isFlagEnabled(2131034182)) {
                STWLoggerHelper.LOGGER.w(Pair.create("JitsiRepoImpl", "existOngoingConferenceCall"),
                        "VIDEO_CONFERENCING", "Jitsi Meeting config is disabled !");
                ongoingConference = false;
            } else {
                ongoingConference = JitsiMeetManager.getInstance().existOngoingConferenceCall();
            }
            confExists = ongoingConference ? 1 : 0;
        } else {
            confExists = 0;
        }
        // callState is 1 for any positive count: 2 calls give 1, and 0 calls give 0.
        int callState = activeCallCount > 0 ? 1 : 0;

        STWVCall emergencyCall = viewModel.getActiveCall();
        MutableStateFlow recordingState = viewModel.recordingState;
        // emergency calls and calls of type 7 also depend on the conference flows
        if (emergencyCall == null || !emergencyCall.isAnEmergency()) {
            STWVCall typedCall = viewModel.getActiveCall();
            if (typedCall == null || typedCall.getCurrentCallType() != 7) {
                // False only when not allowed and no call is counted: allowed=false with count 0
                // gives false, while allowed=false with count 2 gives true.
                Boolean value = !allowed && callState == 0 ? false : recordingAllowed;
                recordingState.j(null, value);
                return unit;
            }
        }
        boolean conferenceOngoing = (Boolean) viewModel.getOngoingConferenceCallFlow().a.getValue();
        StateFlow cellCallStatusFlow = viewModel.cellCallStatusFlow;
        if (conferenceOngoing) {
            // With a conference ongoing, the value is false only when the cell call status is
            // false and confExists is 0.
            Boolean value = !((Boolean) cellCallStatusFlow.a.getValue()).booleanValue() && confExists == 0 ? false : recordingAllowed;
            recordingState.j(null, value);
        } else {
            Boolean value = !((Boolean) cellCallStatusFlow.a.getValue()).booleanValue() && callState == 0 ? false : recordingAllowed;
            recordingState.j(null, value);
        }
        return unit;
    }

}

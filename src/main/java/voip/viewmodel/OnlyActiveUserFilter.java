/*
 * Combines the allowed flag with whether this user is the only active user, logs both, and writes
 * the outcome to the view model's speakerState. Being the only active user, or having an active
 * call with isCallIn true, forces false; otherwise the allowed flag passes through. invoke unboxes
 * the two values into a fresh instance, runs it and returns Unit, so the result reaches callers
 * only through speakerState.
 */
package voip.viewmodel;

import kotlinx.coroutines.flow.MutableStateFlow;

import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;

import text.StringFormatter;

/**
 * Combines the is-allowed flag with whether this user is the only active one
 * and updates [speakerState].
 */
public final class OnlyActiveUserFilter extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    public boolean allowed;

    public boolean iAmTheOnlyActiveUser;

    // owning ViewModel
    public final BaseVoIPViewModel viewModel;

    public OnlyActiveUserFilter(BaseVoIPViewModel viewModel, Continuation completion) {
        super(3, completion);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object obj1, Object obj2, Object obj3) {
        boolean bl = (Boolean) obj1;
        boolean bl2 = (Boolean) obj2;
        Continuation continuation = (Continuation)obj3;
        OnlyActiveUserFilter oFlt = new OnlyActiveUserFilter(this.viewModel, continuation);
        oFlt.allowed = bl;
        oFlt.iAmTheOnlyActiveUser = bl2;
        Unit unit = Unit.INSTANCE;
        oFlt.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutinesingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);

        // latest upstream emissions
        boolean allowed = this.allowed;
        boolean iAmTheOnlyActiveUser = this.iAmTheOnlyActiveUser;

        // log combined values
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoIPViewModel", "init"), "VOIP",
                StringFormatter.concat("isAllowed: ", allowed, ", iAmTheOnlyActiveUser: ", iAmTheOnlyActiveUser));

        BaseVoIPViewModel viewModel = this.viewModel;
        MutableStateFlow speakerState = viewModel.speakerState;

        if (iAmTheOnlyActiveUser) {
            // This override applies whatever the call is, so the active-call check is skipped.
            allowed = false;
        } else {
            STWVCall activeCall = viewModel.getActiveCall();
            // an incoming active call disables it as well
            if (activeCall != null && activeCall.isCallIn()) {
                allowed = false;
            }
        }
        // For example, allowed=true with this user not the only one and an active call where
        // isCallIn is false keeps true; the same inputs with isCallIn true give false.
        Boolean value = allowed;
        // setValue is called on every emission, but a StateFlow does not notify collectors when
        // the new value equals the current one.
        speakerState.setValue(value);
        return Unit.INSTANCE;
    }

}

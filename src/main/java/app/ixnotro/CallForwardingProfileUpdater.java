/*
 * Coroutine body that replaces FeatureViewModel's profile list with a converted copy of a given
 * list of settings. create and invoke follow the usual suspend-lambda pattern, and invokeSuspend
 * finishes without suspending.
 */
package app.ixnotro;

import android.content.Context;

import app.callforwarding.CallForwardSettingUtil;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Unit;

import kotlin.ResultKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class CallForwardingProfileUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FeatureViewModel this$0;
    public final Context $context;
    public final List $profiles;

    /**
     * The parameter order (context, continuation, view model, list) differs from the field order;
     * create passes its arguments in that same parameter order.
     */
    public CallForwardingProfileUpdater(Context context, Continuation<? super CallForwardingProfileUpdater> continuation, FeatureViewModel featureViewModel, List list) {
        super(2, (Continuation<Object>) (Continuation<?>) continuation);
        this.this$0 = featureViewModel;
        this.$context = context;
        this.$profiles = list;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        Context context = this.$context;
        List list = this.$profiles;
        return new CallForwardingProfileUpdater(context, continuation, this.this$0, list);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CallForwardingProfileUpdater) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        MutableStateFlow mutableStateFlow = this.this$0.profiles;
        // Retry until the converted profiles replace the current value atomically
        Object next;
        do {
            // The current value is read only to serve as the compareAndSet expectation; if another
            // writer changed profiles in between, the loop reads again.
            next = mutableStateFlow.getValue();
            ArrayList arrayList = (ArrayList) next;
        } while (!mutableStateFlow.compareAndSet(next, CallForwardSettingUtil.toCallForwardingProfiles(this.$context, this.$profiles)));
        return Unit.INSTANCE;
    }
}

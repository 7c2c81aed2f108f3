/*
 * Coroutine body that loads the current call-forwarding state for FeatureViewModel, which launches
 * it on the IO dispatcher. invokeSuspend queries STWCallManager three times without suspending. It
 * writes the forwarding type, the converted default profiles and the converted user profiles into
 * the view model's mutable flows, which screens read through their read-only views.
 */
package app.ixnotro;

import android.content.Context;

import app.callforwarding.CallForwardSettingUtil;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Unit;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;

import java.util.ArrayList;
import com.dormeren.smartms.voip.adapter.CallForwardingSettingProfile;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class CallForwardingLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FeatureViewModel this$0;
    public final Context $context;

    public CallForwardingLoader(FeatureViewModel featureViewModel, Context context, Continuation<? super CallForwardingLoader> continuation) {
        super(2, (Continuation<Object>) (Continuation<?>) continuation);
        this.this$0 = featureViewModel;
        this.$context = context;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each launch gets a fresh instance carrying the same view model and context; the scope
        // argument is ignored.
        return new CallForwardingLoader(this.this$0, this.$context, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Starts the body with Unit as the initial result, so throwOnFailure has nothing to
        // rethrow on first entry.
        return ((CallForwardingLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        MutableStateFlow<Integer> mutableStateFlow = this.this$0.forwardingType;
        Integer num = new Integer(STWCallManager.getInstance().getActiveCallForwardingType(this.$context));
        // The type is published before the profiles, so a collector may briefly see the new type
        // alongside the previous profile lists.
        mutableStateFlow.setValue(num);
        MutableStateFlow<ArrayList<CallForwardingSettingProfile>> mutableStateFlow2 = this.this$0.defaultProfiles;
        // The defaults come from the manager's default-profile settings;
        // clearCallForwardingSettings later copies this list back into profiles.
        ArrayList callForwardingProfiles = CallForwardSettingUtil.toCallForwardingProfiles(this.$context, STWCallManager.getInstance().getCallForwardingDefaultProfileSettings(this.$context));
        mutableStateFlow2.setValue(callForwardingProfiles);
        MutableStateFlow<ArrayList<CallForwardingSettingProfile>> mutableStateFlow3 = this.this$0.profiles;
        ArrayList callForwardingProfiles2 = CallForwardSettingUtil.toCallForwardingProfiles(this.$context, STWCallManager.getInstance().getCallForwardingSettings(this.$context));
        mutableStateFlow3.setValue(callForwardingProfiles2);
        return Unit.INSTANCE;
    }
}

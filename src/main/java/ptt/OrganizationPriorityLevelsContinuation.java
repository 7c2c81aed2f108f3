package ptt;

import android.content.Context;

import app.lazy.UnitValue;
import coroutines.Continuation;
import intrinsics.CoroutineSingletons;
import scope.CoroutineScope;
import continuations.SuspendLambda2;
import functions.Function2;

import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;

public final class OrganizationPriorityLevelsContinuation extends SuspendLambda2 implements Function2 {

    public final Context context;

    public OrganizationPriorityLevelsContinuation(Context context, Continuation continuation) {
        super(2, continuation);
        this.context = context;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new OrganizationPriorityLevelsContinuation(this.context, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // invoke returns the body's result, the boxed level count, rather than Unit.
        return ((OrganizationPriorityLevelsContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        o0_2.A(obj);
        // The body calls the API directly and never returns COROUTINE_SUSPENDED, so the value is
        // ready when invoke returns.
        long organizationPriorityMaxLevels = STWCallApi.INSTANCE.getOrganizationPriorityMaxLevels(context);
        return new Long(organizationPriorityMaxLevels);
    }
}

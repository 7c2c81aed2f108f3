package app.brarotec;

import android.content.Context;

import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import coroutineinternal.SuspendLambda;
import coroutines.Continuation;
import coroutinescore.CoroutineScope;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import lang.Unit;

// Reads the maximum organization priority level for calls.
public final class OrganizationPriorityLevelsLoader extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Long>, Object> {
    public final Context $context;

    public OrganizationPriorityLevelsLoader(Context context, Continuation continuation) {
        super(2, continuation);
        this.$context = context;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        // The context is carried into the new instance; the scope argument is not kept.
        return new OrganizationPriorityLevelsLoader(this.$context, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Long> continuation) {
        return ((OrganizationPriorityLevelsLoader) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object data) {
        // No suspension happens here, so this marker is never returned.
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failed resume result before calling the API.
        o0_2.A(data);
        // Runs synchronously inside the coroutine, so the caller's dispatcher decides the thread
        // this read runs on.
        long organizationPriorityMaxLevels = STWCallApi.INSTANCE.getOrganizationPriorityMaxLevels(this.$context);
        // Boxed because the lambda's declared result type is Long.
        return new Long(organizationPriorityMaxLevels);
    }
}

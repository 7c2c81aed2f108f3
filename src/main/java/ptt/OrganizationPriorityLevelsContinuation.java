/*
 * Coroutine body that fetches the organization's maximum number of priority levels for a context
 * through STWCallApi and completes with it as a Long, without suspending.
 */
package ptt;

import android.content.Context;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;

public final class OrganizationPriorityLevelsContinuation extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Context context;

    public OrganizationPriorityLevelsContinuation(Context context, Continuation continuation) {
        super(2, continuation);
        this.context = context;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each run gets a fresh instance bound to the same context and the given continuation.
        return new OrganizationPriorityLevelsContinuation(this.context, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The scope is only cast, and the body starts right away with Unit as its input.
        return ((OrganizationPriorityLevelsContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the incoming value is a failure result, before any call is made.
        ResultKt.throwOnFailure(obj);
        long organizationPriorityMaxLevels = STWCallApi.INSTANCE.getOrganizationPriorityMaxLevels(context);
        // The long is boxed because invokeSuspend returns an Object.
        return new Long(organizationPriorityMaxLevels);
    }
}

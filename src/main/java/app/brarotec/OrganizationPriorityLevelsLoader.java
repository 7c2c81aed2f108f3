/*
 * Wraps the read of the organization's maximum call priority level in a coroutine body so it can
 * be run from a coroutine scope. The Context captured at construction is passed on to each copy
 * that create makes. invoke runs a fresh copy straight through and returns the level boxed as a
 * Long.
 */
package app.brarotec;

import android.content.Context;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;

// Reads the maximum organization priority level for calls.
public final class OrganizationPriorityLevelsLoader extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Long>, Object> {
    public final Context $context;

    public OrganizationPriorityLevelsLoader(Context context, Continuation continuation) {
        super(2, continuation);
        this.$context = context;
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new OrganizationPriorityLevelsLoader(this.$context, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Long> continuation) {
        return ((OrganizationPriorityLevelsLoader) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object data) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Any failure delivered as the start value is rethrown before the API is read.
        ResultKt.throwOnFailure(data);
        long organizationPriorityMaxLevels = STWCallApi.INSTANCE.getOrganizationPriorityMaxLevels(this.$context);
        // The primitive is boxed because the lambda's declared result type is Long; for example,
        // an API value of 3 comes back as Long 3.
        return new Long(organizationPriorityMaxLevels);
    }
}

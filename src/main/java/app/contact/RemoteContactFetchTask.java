/*
 * Wraps one call to ContactDataProviderKt.INSTANCE.insertGroup with the captured context, id and
 * token as a two-argument suspend lambda. It never suspends: invokeSuspend returns whatever
 * insertGroup returns on its first run.
 */
package app.contact;

import android.content.Context;

import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Runs ContactDataProviderKt.fetchContact for the given id.
 */
public final class RemoteContactFetchTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;

    /**
     * Passed unchanged as the second argument of insertGroup.
     */
    public final long id;

    /**
     * Passed unchanged as the third argument of insertGroup.
     */
    public final String token;

    public RemoteContactFetchTask(Context context, long j, String str, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.id = j;
        this.token = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each start gets a fresh copy with the same context, id and token, bound to the new
        // continuation.
        return new RemoteContactFetchTask(this.context, this.id, this.token, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The scope argument is cast to CoroutineScope and then not used; any other type throws
        // ClassCastException.
        return ((RemoteContactFetchTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;

        // A coroutine resumed with a failure rethrows it before insertGroup is called.
        ResultKt.throwOnFailure(obj);

        // The fourth argument is always false on this path.
        return ContactDataProviderKt.INSTANCE.insertGroup(this.context, this.id, this.token, false);
    }
}

/*
 * Wraps one call to CollectionUtilsKt.getOrCreatePhone as a two-argument suspend lambda, so it can
 * run in a coroutine scope with the captured context, number and region. It never suspends:
 * invokeSuspend returns the lookup result on its first run.
 */
package app.contact;

import android.content.Context;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import app.util4.CollectionUtilsKt;

/**
 * Runs ContactLookup.resolve for the given number.
 */
public final class ContactLookupTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /** Context. */
    public final Context context;
    public final String number;
    public final String region;

    public ContactLookupTask(Context context, String str, String str2, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.number = str;
        this.region = str2;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each start gets a fresh copy bound to the new continuation, carrying the same three
        // captured values; the scope argument is not kept.
        return new ContactLookupTask(this.context, this.number, this.region, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is cast to CoroutineScope, so passing any other type throws
        // ClassCastException before the lookup runs.
        return ((ContactLookupTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;

        // A coroutine resumed with a failure rethrows it here before any lookup starts.
        ResultKt.throwOnFailure(obj);

        return CollectionUtilsKt.getOrCreatePhone(this.context, this.number, this.region, true);
    }
}

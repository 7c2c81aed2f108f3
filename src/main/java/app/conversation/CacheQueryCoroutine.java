/*
 * Runs PreferenceStore.getThreadSearchQuery as a two-argument suspend lambda with six values
 * captured at construction. invoke builds a fresh copy through create and runs it at once with
 * Unit as input. invokeSuspend rethrows a failed result, and otherwise returns the query's value
 * directly without ever suspending.
 */
package app.conversation;

import app.di.PreferenceStore;
import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class CacheQueryCoroutine<T> extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super T>, Object> {
    public final /* synthetic */ String $key;
    public final /* synthetic */ Integer $maxSize;
    public final /* synthetic */ Integer $minSize;
    public final /* synthetic */ String $name;
    public final /* synthetic */ boolean $useDisk;
    public final /* synthetic */ boolean forceRefresh;

    /**
     * Parameters map in order to key, name, minSize, maxSize, useDisk and forceRefresh. create
     * relies on the same order, and neighbouring parameters share a type, so reordering only one
     * side would swap values without a compile error.
     */
    public CacheQueryCoroutine(String str, String str2, Integer num, Integer num2, boolean z, boolean z2, Continuation continuation) {
        super(2, continuation);
        this.$key = str;
        this.$name = str2;
        this.$minSize = num;
        this.$maxSize = num2;
        this.$useDisk = z;
        this.forceRefresh = z2;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new CacheQueryCoroutine(this.$key, this.$name, this.$minSize, this.$maxSize, this.$useDisk, this.forceRefresh, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super T> continuation) {
        return ((CacheQueryCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        Object coroutine_suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        return PreferenceStore.getThreadSearchQuery(this.$key, this.$name, this.$minSize, this.$maxSize, this.$useDisk, this.forceRefresh);
    }
}

/*
 * Sorts a list with a ProcessComparator and hands the result to a callback, as a coroutine body
 * that never suspends. invoke copies the lambda through create, runs invokeSuspend and returns
 * Unit.INSTANCE. invokeSuspend passes items and a new ProcessComparator(3) to
 * CollectionUtils.sortedWith and gives the list it returns to callback.
 */
package app.process3;

import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;

import Yl.CollectionUtils;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SortedListSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final List items;

    /**
     * items must be an ArrayList because create casts the List field back to one.
     */
    public SortedListSuspend(Function1 callback, ArrayList items, Continuation completion) {
        super(2, completion);
        this.callback = callback;
        this.items = items;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        ArrayList items = (ArrayList) this.items;
        return new SortedListSuspend(callback, items, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        SortedListSuspend sorted = (SortedListSuspend) create((CoroutineScope) scope, (Continuation) completion);
        Unit unitValue = Unit.INSTANCE;
        sorted.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // A new comparator is built on every run; none is kept between calls.
        ProcessComparator comparator = new ProcessComparator(3);
        List list = CollectionUtils.sortedWith(items, comparator);
        callback.invoke(list);
        return Unit.INSTANCE;
    }
}

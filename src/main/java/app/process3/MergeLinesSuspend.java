/*
 * Merges two line lists and groups the result by category for a TemplatesListViewModel, as a
 * coroutine body that never suspends. invoke copies the lambda through create and runs
 * invokeSuspend. invokeSuspend joins firstList and secondList with CollectionUtils.concat, groups
 * that list through TemplatesListViewModel.groupByCategory with owner, and hands the grouped
 * ArrayList to callback.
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

public final class MergeLinesSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final List firstList;
    public final List secondList;
    public final TemplatesListViewModel owner;

    /**
     * firstList must be an ArrayList because create casts the field back to that type; secondList
     * may be any List.
     */
    public MergeLinesSuspend(Function1 callback, TemplatesListViewModel owner, ArrayList firstList, List secondList, Continuation completion) {
        super(2, completion);
        this.callback = callback;
        this.owner = owner;
        this.firstList = firstList;
        this.secondList = secondList;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        TemplatesListViewModel owner = this.owner;
        ArrayList firstList = (ArrayList) this.firstList;
        return new MergeLinesSuspend(callback, owner, firstList, secondList, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        MergeLinesSuspend merge = (MergeLinesSuspend) create((CoroutineScope) scope, (Continuation) completion);
        Unit unitValue = Unit.INSTANCE;
        // invokeSuspend's result is dropped; invoke returns Unit.INSTANCE.
        merge.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // firstList is passed first and secondList second; the grouping sees whatever order concat
        // produces.
        ArrayList list = CollectionUtils.concat(firstList, secondList);
        ArrayList grouped = TemplatesListViewModel.groupByCategory(owner, list);
        callback.invoke(grouped);
        return Unit.INSTANCE;
    }
}

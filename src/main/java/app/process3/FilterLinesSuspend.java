/*
 * Groups a list of lines by category for a TemplatesListViewModel and hands the grouped ArrayList
 * to a callback, as a coroutine body that never suspends. invoke copies the lambda through create
 * and runs invokeSuspend. invokeSuspend calls TemplatesListViewModel.groupByCategory with owner
 * and lines and passes its result to callback.
 */
package app.process3;

import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class FilterLinesSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final List lines;
    public final TemplatesListViewModel owner;

    public FilterLinesSuspend(Function1 callback, TemplatesListViewModel owner, ArrayList lines, Continuation completion) {
        super(2, completion);
        this.callback = callback;
        this.owner = owner;
        this.lines = lines;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        Function1 callback = this.callback;
        // The constructor takes an ArrayList, so the List field is cast back here; it only ever
        // holds the ArrayList given to the constructor.
        ArrayList lines = (ArrayList) this.lines;
        return new FilterLinesSuspend(callback, owner, lines, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        FilterLinesSuspend filter = (FilterLinesSuspend) create((CoroutineScope) scope, (Continuation) completion);
        Unit unitValue = Unit.INSTANCE;
        // The invokeSuspend result is discarded; invoke returns Unit.INSTANCE.
        filter.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        ArrayList grouped = TemplatesListViewModel.groupByCategory(owner, lines);
        callback.invoke(grouped);
        return Unit.INSTANCE;
    }
}

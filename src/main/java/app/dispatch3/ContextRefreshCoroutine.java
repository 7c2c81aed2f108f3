/*
 * Coroutine body run with a Boolean value that it does not read; each run calls refreshSettings on
 * the captured MainScreenViewModel with the captured Context. create passes on only the view model
 * and context, and the body returns Unit without suspending.
 */
package app.dispatch3;

import android.content.Context;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ContextRefreshCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context $context;
    public final MainScreenViewModel this$0;

    public ContextRefreshCoroutine(MainScreenViewModel mainScreenViewModel, Context context, Continuation continuation) {
        super(2, continuation);
        this.this$0 = mainScreenViewModel;
        this.$context = context;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ContextRefreshCoroutine(this.this$0, this.$context, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Unboxing the first argument throws if it is null, even though create never uses the
        // value.
        return ((ContextRefreshCoroutine) create(Boolean.valueOf(((Boolean) obj).booleanValue()), (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        MainScreenViewModel.Companion companion = MainScreenViewModel.Companion;
        this.this$0.refreshSettings(this.$context);
        return Unit.INSTANCE;
    }
}

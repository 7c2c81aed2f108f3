/*
 * Coroutine body that shows the auto-cleaning dialog for one process, with the process label
 * formatted into the message. Each run through invoke gets a fresh instance bound to the scope and
 * continuation, carrying the same context and process. The two ProcessDialogClickListener objects
 * share context and process and differ only in their code, 2 or 3.
 */
package app.mybusiness3;

import kotlinx.coroutines.CoroutineScope;

import android.content.Context;

import dialogs.DialogHelper;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

public final class SenderNameLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final /* synthetic */ Context $context;
    public final /* synthetic */ STWProcess $process;

    public SenderNameLoader(Context context, Continuation continuation, STWProcess sTWProcess) {
        super(2, continuation);
        this.$context = context;
        this.$process = sTWProcess;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SenderNameLoader(this.$context, continuation, this.$process);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Unlike the read-event handlers, this returns the result of invokeSuspend, which is
        // whatever showDialog returns, to the caller.
        return ((SenderNameLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Single-element array of format arguments for the message string resource.
        Object[] objArr = {this.$process.getLabel()};
        Context context = this.$context;
        // Message, title and button string resources of the auto-cleaning dialog
        return DialogHelper.showDialog(context, null, context.getString(2132018378, objArr), 2132017776, 2132017765, 0, false, new ProcessDialogClickListener(this.$context, this.$process, 2), new ProcessDialogClickListener(this.$context, this.$process, 3));
    }
}

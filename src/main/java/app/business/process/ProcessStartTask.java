/*
 * Suspend lambda that saves a set of process options for one ProcessStackImpl. When run, it first
 * asks the stack's aliveCheck whether the stack is still usable. If not, it returns an
 * ApiResult.Error with code 5 and saves nothing. Otherwise it returns whatever
 * ProcessManager.saveProcessOptions gives for the context, the stack's process UUID and the
 * options.
 */
package app.business.process;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import app.mybusiness.process.ProcessManager;

import android.content.Context;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.ApiResult;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcessOptions;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

public final class ProcessStartTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context $context;
    public final STWProcessOptions $options;
    /**
     * Stack whose UUID keys the save and whose aliveCheck gates it.
     */
    public final ProcessStackImpl processStack;

    public ProcessStartTask(ProcessStackImpl processStackImpl, Context context, STWProcessOptions sTWProcessOptions, Continuation continuation) {
        super(2, continuation);
        this.processStack = processStackImpl;
        this.$context = context;
        this.$options = sTWProcessOptions;
    }

    @Override // dm.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        // Copies the three captured values into a new instance for the given continuation; invoke
        // calls this and then runs invokeSuspend with Unit.
        ProcessStartTask processStartTask = new ProcessStartTask(this.processStack, this.$context, this.$options, continuation);
        return processStartTask;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((ProcessStartTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // dm.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        ProcessStackImpl processStackImpl = this.processStack;
        // aliveCheck is a function of the stack that must return a Boolean; any other result makes
        // the cast throw.
        if (!((Boolean) processStackImpl.aliveCheck.invoke(processStackImpl)).booleanValue()) {
            return new ApiResult.Error(new MyBusinessError(5, "The ProcessStack is no longer alive", null, null));
        }
        ProcessManager ins = ProcessManager.INS;
        String processUUID = processStackImpl.getProcessUUID();
        // getClass only forces a null check on the singleton, since saveProcessOptions is called
        // statically.
        ins.getClass();
        return ProcessManager.saveProcessOptions(this.$context, processUUID, this.$options);
    }
}

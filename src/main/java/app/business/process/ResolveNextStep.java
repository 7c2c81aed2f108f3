/*
 * Suspend lambda that validates a ProcessStackImpl's form before it moves to a named next step. It
 * returns null when the stack's aliveCheck reports the stack is gone. Otherwise it decides whether
 * to force the move and takes the current step's block index minus one. It then returns what
 * ProcessValidator.validateForm gives for the form, the next step name, that force flag, that
 * index and the process's current version.
 */
package app.business.process;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ProcessStepModel;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

public final class ResolveNextStep extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ProcessStackImpl this$0;
    public final boolean $force;
    public final String $nextStep;

    public ResolveNextStep(ProcessStackImpl processStackImpl, boolean z, String str, Continuation continuation) {
        super(2, continuation);
        this.this$0 = processStackImpl;
        this.$force = z;
        this.$nextStep = str;
    }

    @Override // dm.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        ResolveNextStep resolveNextStep = new ResolveNextStep(this.this$0, this.$force, this.$nextStep, continuation);
        return resolveNextStep;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((ResolveNextStep) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // dm.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        ProcessStackImpl processStackImpl = this.this$0;
        if (!((Boolean) processStackImpl.aliveCheck.invoke(processStackImpl)).booleanValue()) {
            return null;
        }
        boolean z = this.$force;
        ProcessStepModel currentStep = processStackImpl.getProcessForm().getCurrentStep();
        // The block index is shifted down by one, so a step with block index 3 gives 2; with no
        // current step the value is -1.
        int blockIndex = currentStep != null ? currentStep.getBlockIndex() - 1 : -1;
        // The move is forced when the caller asked for it, or when auto routing is enabled and the
        // shifted index is below -1, that is when the step's own block index is negative. Example:
        // block index -1 gives -2, which forces the move if auto routing is on. With no current
        // step the value is -1, so only the caller's flag can force.
        if (!z && (!processStackImpl.getProcessForm().isAutoRoutingEnabled() || blockIndex >= -1)) {
            z = false;
        } else {
            z = true;
        }
        Object MyBusinessGenericResponse = ProcessValidator.validateForm(processStackImpl.getProcessForm(), this.$nextStep, z, blockIndex, processStackImpl.getProcess().getCurrentVersion());
        return MyBusinessGenericResponse;
    }
}

/*
 * Frame for TemplateRepository.loadRecentTemplates. invokeSuspend stores the resume value, ORs
 * Integer.MIN_VALUE into label and calls loadRecentTemplates(null, this), returning that call's
 * value.
 */
package app.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class ProcessFContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final TemplateRepository outer;

    public ProcessFContinuation(TemplateRepository templateRepository, Continuation continuation) {
        super(continuation);
        outer = templateRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        label |= Integer.MIN_VALUE;
        return outer.loadRecentTemplates(null, this);
    }
}

/*
 * Frame for TemplateRepository.loadTemplatesByCategory. On resume, result takes the value and
 * label's top bit is set, so 1 becomes -2147483647. The three-argument method is then re-entered
 * with nulls and this.
 */
package app.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class ProcessEContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final TemplateRepository outer;

    public ProcessEContinuation(TemplateRepository templateRepository, Continuation continuation) {
        super(continuation);
        outer = templateRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        label |= Integer.MIN_VALUE;
        return outer.loadTemplatesByCategory(null, null, null, this);
    }
}

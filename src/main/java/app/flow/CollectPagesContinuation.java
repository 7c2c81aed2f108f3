/*
 * Holds the suspended state of TemplateRepository.buildProcessFilterData. Besides label and
 * result, it exposes a page list, a current ProcessFilterEntity, an iterator and a context, all of
 * which stay on the object between resumes. invokeSuspend re-enters the method with nulls and this
 * frame.
 */
package app.flow;

import app.data.entity.ProcessFilterEntity;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class CollectPagesContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final TemplateRepository outer;
    public ArrayList pages;
    public ProcessFilterEntity item;
    public Iterator iterator;
    public Context context;

    public CollectPagesContinuation(TemplateRepository templateRepository, Continuation continuation) {
        super(continuation);
        outer = templateRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        label |= Integer.MIN_VALUE;
        return outer.buildProcessFilterData(null, null, this);
    }
}

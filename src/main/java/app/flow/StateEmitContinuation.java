/*
 * Frame for ContactMappingCollector.emit. invokeSuspend puts the resume value in result, ORs
 * Integer.MIN_VALUE into label without touching its low bits, and re-enters emit with null and
 * this.
 */
package app.flow;

import app.contact.mapping.ContactMappingCollector;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class StateEmitContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ContactMappingCollector outer;

    public StateEmitContinuation(ContactMappingCollector contactMappingCollector, Continuation continuation) {
        super(continuation);
        outer = contactMappingCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        label |= Integer.MIN_VALUE;
        return outer.emit(null, this);
    }
}

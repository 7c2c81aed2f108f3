/*
 * Holds the state for resuming PermissionGateCollector.emit. invokeSuspend keeps the resume value
 * in x, ORs Integer.MIN_VALUE into label so its sign bit is set and its low bits stay, and calls
 * source.emit(null, this).
 */
package app.contacts5;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation state for PermissionGateCollector.emit
public final class SourceEmitContinuation extends ContinuationImpl {
    public final PermissionGateCollector source;
    public Object x;
    public int label;

    public SourceEmitContinuation(PermissionGateCollector permissionGateCollector, Continuation continuation) {
        super(continuation);
        this.source = permissionGateCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.x = obj;
        this.label |= Integer.MIN_VALUE;
        return this.source.emit(null, this);
    }
}

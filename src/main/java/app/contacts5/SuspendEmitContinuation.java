/*
 * Saved state for a suspended PermissionGateCollector.emit call. On resumption it records the
 * result, sets the top bit of label, and re-enters emit with a null value and itself as
 * continuation.
 */
package app.contacts5;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendEmitContinuation extends ContinuationImpl {
  public Object result;
  
  public int label;
  
  public final PermissionGateCollector outer;
  
  public SuspendEmitContinuation(PermissionGateCollector outer, Continuation continuation) {
    super(continuation);
    this.outer = outer;
  }
  
  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    this.label |= Integer.MIN_VALUE;
    return this.outer.emit(null, (Continuation)this);
  }
}

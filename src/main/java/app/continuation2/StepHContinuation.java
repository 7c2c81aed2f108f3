/*
 * Resumes the suspended outer.incrementFailedCalls call. It stores the value it was resumed with
 * and re-invokes the method with itself as the continuation.
 */
package app.continuation2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StepHContinuation extends ContinuationImpl {
   public int bits;
   public Object result;
   public final ProbeScenarioManager outer;
   public ProbeScenarioManager probeHandler;

   public StepHContinuation(ProbeScenarioManager manager, Continuation completion) {
      super(completion);
      this.outer = manager;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Forces the sign bit on without disturbing the lower bits already in bits.
      this.bits |= Integer.MIN_VALUE;
      return this.outer.incrementFailedCalls(this);
   }
}

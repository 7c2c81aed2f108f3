/*
 * Resumes the suspended outer.incrementAbortedCalls call. It saves the value it was resumed with
 * and calls that instance method again, passing itself as the continuation.
 */
package app.continuation2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StepFContinuation extends ContinuationImpl {
   public int bits;
   public Object result;
   public final ProbeScenarioManager outer;
   public ProbeScenarioManager probeHandler;

   public StepFContinuation(ProbeScenarioManager manager, Continuation completion) {
      super(completion);
      this.outer = manager;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sets just the sign bit of bits; lower bits set before suspension stay intact.
      this.bits |= Integer.MIN_VALUE;
      return this.outer.incrementAbortedCalls(this);
   }
}

/*
 * Resumes the suspended outer.recordCallResult call. It keeps the resume value and calls the
 * method again with itself as the continuation.
 */
package app.continuation2;

import app.probe2.AbiMatcher;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StepGContinuation extends ContinuationImpl {
   public int bits;
   public AbiMatcher outerToken;
   public Object result;
   public final ProbeScenarioManager outer;
   public ProbeScenarioManager probeHandler;

   public StepGContinuation(ProbeScenarioManager manager, Continuation completion) {
      super(completion);
      this.outer = manager;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Only the sign bit changes, so earlier lower bits of bits survive.
      this.bits |= Integer.MIN_VALUE;
      // The matcher argument is always passed as null on this resume path; outerToken is not
      // handed over.
      return this.outer.recordCallResult((AbiMatcher) null, this);
   }
}

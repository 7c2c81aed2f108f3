/*
 * Keeps the state of SipRetryManager.startRetry between suspension points: its fields hold the
 * resume label and saved locals, and invokeSuspend re-enters startRetry with this object when the
 * coroutine resumes.
 */
package app.sip;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class ContextContinuation extends ContinuationImpl {
  public final SipRetryManager outer;

  public int savedIndex;
  public int label;
  public int savedCount;
  public Object result;
  public SipRetryManager owner;
  public Context context;
  public Function1 lock;

  public ContextContinuation(SipRetryManager outer, Continuation completion) {
    super(completion);
    this.outer = outer;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // the sign bit tells the suspend function that it is being resumed
    label |= 0x80000000;
    // Passing this continuation lets startRetry continue from the stored label and fields instead
    // of starting afresh.
    return outer.startRetry(null, null, this);
  }
}

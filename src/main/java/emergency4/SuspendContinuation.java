/*
 * Keeps the state of EmergencyAlertProviderImpl.createEmergencyThreadAndMessage between suspension
 * points: its fields hold the label and saved values, and invokeSuspend re-enters that method when
 * the coroutine resumes.
 */
package emergency4;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {
  public int label;
  public int savedIndex;
  public Object result;
  public EmergencyAlertProviderImpl owner;
  public Object savedState;
  public final EmergencyAlertProviderImpl outer;

  public SuspendContinuation(EmergencyAlertProviderImpl outer, Continuation completion) {
    super(completion);
    this.outer = outer;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // the sign bit tells the suspend function that it is being resumed
    label |= 0x80000000;
    // Passing this continuation lets the method continue from the stored label and fields instead
    // of starting afresh.
    return outer.createEmergencyThreadAndMessage(null, 0, this);
  }
}

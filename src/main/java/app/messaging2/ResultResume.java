/*
 * Continuation for MessagingManager.getLatestMessageByThread. Each resumption stores the resume
 * value, sets the sign bit of label and calls that method again with two null arguments and this
 * object.
 */
package app.messaging2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultResume extends ContinuationImpl {
   public int label;
   public final MessagingManager owner;
   public Object result;

   public ResultResume(MessagingManager owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      int currentLabel = this.label;
      // marks the call as a resumption of the suspended method
      this.label = currentLabel | Integer.MIN_VALUE;
      return this.owner.getLatestMessageByThread(null, null, this);
   }
}

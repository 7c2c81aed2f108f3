/*
 * Continuation for MessagingRepository2.resolveRecipients. On resumption it keeps the resume value
 * in result, sets the sign bit of label and calls resolveRecipients again with null arguments and
 * itself as the continuation.
 */
package app.messaging2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessResume extends ContinuationImpl {
   public int label;
   public final MessagingRepository2 owner;
   public Object result;
   public Object recipients;
   public String threadId;

   public ProcessResume(MessagingRepository2 owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      int currentLabel = this.label;
      // marks the call as a resumption of the suspended method
      this.label = currentLabel | Integer.MIN_VALUE;
      return this.owner.resolveRecipients(null, null, null, this);
   }
}

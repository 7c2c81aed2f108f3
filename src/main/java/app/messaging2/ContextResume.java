/*
 * Continuation for MessagingManager.deleteConversations. When the Kotlin runtime resumes it, it
 * stores the resume value in result, sets the sign bit of label, and calls deleteConversations
 * again with null arguments and itself as the continuation.
 */
package app.messaging2;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContextResume extends ContinuationImpl {
   public Object result;
   public Object value;
   public int label;
   public final MessagingManager owner;
   public Context context;

   public ContextResume(MessagingManager owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      int currentLabel = this.label;
      // marks the call as a resumption of the suspended method
      this.label = currentLabel | Integer.MIN_VALUE;
      return this.owner.deleteConversations(null, null, null, this);
   }
}

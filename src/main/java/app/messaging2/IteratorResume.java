/*
 * Continuation for MessagingRepository2.forwardMessages. On resumption it stores the resume value,
 * sets the sign bit of label and calls forwardMessages again with five null arguments and itself.
 * The other public fields are not written in this class.
 */
package app.messaging2;

import android.content.Context;

import java.util.Iterator;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class IteratorResume extends ContinuationImpl {
   public Object result;
   public int label;
   public Object current;
   public Object recipients;
   public Object messages;
   public Object extra;
   public Iterator iterator;
   public boolean flag;
   public final MessagingRepository2 owner;
   public Context context;

   public IteratorResume(MessagingRepository2 owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // For example, a label of 1 becomes 1 | Integer.MIN_VALUE = -2147483647, and the low bits
      // keep the stored value.
      int currentLabel = this.label;
      // marks the call as a resumption of the suspended method
      this.label = currentLabel | Integer.MIN_VALUE;
      return this.owner.forwardMessages(null, null, null, null, null, this);
   }
}

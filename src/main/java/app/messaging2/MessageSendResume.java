/*
 * Continuation for MessagingRepository2.sendMessage. When resumed, it records the resume value in
 * result, sets the sign bit of label and calls sendMessage again with two null arguments and
 * itself as the continuation.
 */
package app.messaging2;

import android.content.Context;

import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest;

import app.data.entity.ThreadEntity;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MessageSendResume extends ContinuationImpl {
   /**
    * Apart from owner, no field is written by this class; result is written only by invokeSuspend,
    * and the rest stay as others set them.
    */
   public MessagingRepository2 repository;
   public String messageId;
   public String content;
   public Context context;
   public Object result;
   public int label;
   public String threadId;
   public MessageRequest request;
   public ThreadEntity thread;
   public final MessagingRepository2 owner;

   public MessageSendResume(MessagingRepository2 owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      int currentLabel = this.label;
      // marks the call as a resumption of the suspended method
      this.label = currentLabel | Integer.MIN_VALUE;
      return this.owner.sendMessage(null, null, this);
   }
}

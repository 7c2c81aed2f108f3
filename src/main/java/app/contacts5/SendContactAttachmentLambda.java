/*
 * Coroutine body that passes one contact attachment to a function. The function arrives as a
 * DispatchLambda and is kept in a Function1 field named viewModel. invokeSuspend calls it with the
 * stored attachment and returns Unit.
 */
package app.contacts5;

import kotlin.Unit;
import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWContactAttachment;
import com.dormeren.smartms.voip.viewmodel.DispatchLambda;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SendContactAttachmentLambda extends SuspendLambda implements Function2<Object, Object, Object> {
  public final STWContactAttachment attachment;
  
  public final Function1 viewModel;
  
  /**
   * The DispatchLambda is held as a Function1; create casts it back to DispatchLambda so that each
   * copy goes through this same constructor.
   */
  public SendContactAttachmentLambda(DispatchLambda dispatchLambda, STWContactAttachment attachment, Continuation continuation) {
    super(2, continuation);
    this.viewModel = (Function1)dispatchLambda;
    this.attachment = attachment;
  }
  
  @Override
  public final Continuation create(Object value, Continuation continuation) {
    STWContactAttachment attachment = this.attachment;
    return (Continuation)new SendContactAttachmentLambda((DispatchLambda)this.viewModel, attachment, continuation);
  }
  
  @Override
  public final Object invoke(Object scope, Object continuation) {
    SendContactAttachmentLambda sendContactAttachmentLambda = (SendContactAttachmentLambda)create((CoroutineScope)scope, (Continuation)continuation);
    Unit unitValue = Unit.INSTANCE;
    sendContactAttachmentLambda.invokeSuspend(unitValue);
    return unitValue;
  }
  
  /**
   * A failed resume value is rethrown before the attachment is handed on.
   */
  @Override
  public final Object invokeSuspend(Object result) {
    Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
    ResultKt.throwOnFailure(result);
    this.viewModel.invoke(this.attachment);
    return Unit.INSTANCE;
  }
}

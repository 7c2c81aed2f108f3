/*
 * Decides whether a date separator goes between two adjacent items of the ContactNameViewModel
 * message list. It returns null when none is needed; otherwise it returns a SeparatorItem whose
 * label is the current message's server date, formatted by DateUtils2.formatRelativeDate. Each
 * invoke creates a new instance, so the item fields of separate calls are never shared.
 */
package app.contact.actions;

import app.util.DateUtils2;

import kotlin.ResultKt;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage;
import com.dormeren.smartms.messaging.util.MessageListItems;
import com.dormeren.smartms.messaging.util.MessageUtil;

import java.util.Date;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function3;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class SeparatorInserter2 extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    public MessageListItems.Messages previous;
    public MessageListItems.Messages current;
    public final ContactNameViewModel owner;

    public SeparatorInserter2(ContactNameViewModel contactNameViewModel, Continuation continuation) {
        super(3, continuation);
        this.owner = contactNameViewModel;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // The continuation arrives as the third argument; the previous and current items are cast
        // to MessageListItems.Messages and may be null.
        Continuation continuation = (Continuation) obj3;
        SeparatorInserter2 separatorInserter2 = new SeparatorInserter2(this.owner, continuation);
        separatorInserter2.previous = (MessageListItems.Messages) obj;
        separatorInserter2.current = (MessageListItems.Messages) obj2;
        return separatorInserter2.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object separatorItem = null;
        // Rethrows the exception if the coroutine was resumed with a failed Result.
        ResultKt.throwOnFailure(obj);
        MessageListItems.Messages messages = this.previous;
        MessageListItems.Messages messages2 = this.current;
        // No current item means nothing to label, so no separator is returned.
        if (messages2 == null) {
            return null;
        }
        // With no previous item, the current one always gets a separator; a missing message or an
        // empty server date yields a null label.
        if (messages == null) {
            STWBaseMessage message = messages2.getMessage();
            // getClass only dereferences owner and throws NullPointerException if owner is null.
            this.owner.getClass();
            String serverDate = message != null ? message.getServerdate() : null;
            // A non-empty serverDate must parse as a long of epoch milliseconds, otherwise
            // NumberFormatException is thrown.
            String date = serverDate != null && !serverDate.isEmpty() ? DateUtils2.formatRelativeDate(MainApplication.getContext(), new Date(Long.parseLong(serverDate))) : null;
            separatorItem = new MessageListItems.SeparatorItem(date, 0);
        } else {
            // A separator is added when the current item carries no message or when
            // isMessageInSameDate returns false for the two messages; otherwise the result stays
            // null.
            if (messages2.getMessage() == null || !MessageUtil.INSTANCE.isMessageInSameDate(messages.getMessage(), messages2.getMessage())) {
                STWBaseMessage message2 = messages2.getMessage();
                this.owner.getClass();
                String serverDate2 = message2 != null ? message2.getServerdate() : null;
                // The text is parsed as epoch milliseconds, so "0" becomes the epoch Date, which
                // formatRelativeDate then turns into a label.
                String date2 = serverDate2 != null && !serverDate2.isEmpty() ? DateUtils2.formatRelativeDate(MainApplication.getContext(), new Date(Long.parseLong(serverDate2))) : null;
                separatorItem = new MessageListItems.SeparatorItem(date2, 0);
            }
        }
        return separatorItem;
    }
}

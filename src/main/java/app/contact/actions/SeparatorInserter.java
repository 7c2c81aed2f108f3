/*
 * Decides whether a date separator goes between two adjacent items of the ContactCallViewModel
 * message list. It returns null when no separator is needed; otherwise it returns a SeparatorItem
 * labelled with the current message's server date, formatted by DateUtils2.formatDate. Each invoke
 * builds a fresh instance, so one call's items never overwrite another's.
 */
package app.contact.actions;

import app.util.DateUtils2;

import com.google.crypto.tink.shaded.protobuf.ProtobufUtil;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage;
import com.dormeren.smartms.messaging.util.MessageListItems;
import com.dormeren.smartms.messaging.util.MessageUtil;

import java.util.Date;

import base.Unit;
import coroutines.Continuation;
import functions.Function3;
import internal.SuspendLambda;

public final class SeparatorInserter extends SuspendLambda implements Function3 {
    public MessageListItems.Messages previous;
    public MessageListItems.Messages current;
    public final ContactCallViewModel owner;

    public SeparatorInserter(ContactCallViewModel contactCallViewModel, Continuation continuation) {
        super(3, continuation);
        this.owner = contactCallViewModel;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // The third argument is the continuation; the first two are cast to
        // MessageListItems.Messages and may be null.
        Continuation continuation = (Continuation) obj3;
        SeparatorInserter separatorInserter = new SeparatorInserter(this.owner, continuation);
        separatorInserter.previous = (MessageListItems.Messages) obj;
        separatorInserter.current = (MessageListItems.Messages) obj2;
        return separatorInserter.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object separatorItem = null;
        ProtobufUtil.throwOnFailure(obj);
        MessageListItems.Messages messages = this.previous;
        MessageListItems.Messages messages2 = this.current;
        // Without a current item there is nothing to label, so no separator is returned.
        if (messages2 == null) {
            return null;
        }
        // With no previous item, a separator is always produced for the current one.
        if (messages == null) {
            STWBaseMessage message = messages2.getMessage();
            // getClass only dereferences owner and throws NullPointerException if owner is null.
            this.owner.getClass();
            String serverDate = message != null ? message.getServerdate() : null;
            // Server date is epoch milliseconds as text; a non-numeric value throws
            // NumberFormatException. A null or empty date yields a separator with no label.
            String date = serverDate != null && !serverDate.isEmpty() ? DateUtils2.formatDate(MainApplication.getContext(), new Date(Long.parseLong(serverDate))) : null;
            separatorItem = new MessageListItems.SeparatorItem(date, 0);
        } else {
            // A separator is added when the current item has no message, which gives a null label,
            // or when isMessageInSameDate returns false for the pair; when it returns true, the
            // result stays null.
            if (messages2.getMessage() == null || !MessageUtil.INSTANCE.isMessageInSameDate(messages.getMessage(), messages2.getMessage())) {
                STWBaseMessage message2 = messages2.getMessage();
                this.owner.getClass();
                String serverDate2 = message2 != null ? message2.getServerdate() : null;
                // The server date text is read as epoch milliseconds, so "86400000" becomes the
                // Date one day after the epoch before it is formatted.
                String date2 = serverDate2 != null && !serverDate2.isEmpty() ? DateUtils2.formatDate(MainApplication.getContext(), new Date(Long.parseLong(serverDate2))) : null;
                separatorItem = new MessageListItems.SeparatorItem(date2, 0);
            }
        }
        return separatorItem;
    }
}

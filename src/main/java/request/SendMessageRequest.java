package request;

import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;

import java.util.List;

/**
 * A ready message to send to its recipients (built by SendRequestBuilder, sent by
 * sender.MessageSendTask): the message, already saved in its thread, the phone recipients and the
 * other recipients (contact groups).
 */
public final class SendMessageRequest {
    /** Milliseconds the send task waits before sending (the alert senders set it before building). */
    public static int delay;

    public final BaseMessage message;
    public final List<PhoneItem> phoneNumbers;
    public final List<ContactItem> otherRecipients;

    public SendMessageRequest(BaseMessage message, List<PhoneItem> phoneNumbers, List<ContactItem> otherRecipients) {
        this.message = message;
        this.phoneNumbers = phoneNumbers;
        this.otherRecipients = otherRecipients;
    }
}

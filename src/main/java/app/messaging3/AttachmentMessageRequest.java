package app.messaging3;

import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;

/**
 * A message (body and attachment) to send in an existing conversation (SendMessageTask's first
 * branch); enabled and type as in AttachmentDataWithRecipients.
 */
public final class AttachmentMessageRequest extends AttachmentData {

    public final ThreadItem thread;

    public AttachmentMessageRequest(String name, BaseAttachment attachment, ThreadItem thread,
                                    boolean enabled, int type) {
        this.name = name;
        this.attachment = attachment;
        this.thread = thread;
        this.enabled = enabled;
        this.type = type;
    }
}

/*
 * Abstract call label describing a message thread or one recipient. displayName uses the thread id
 * if it is present, otherwise the recipient's international number, otherwise an empty string. The
 * subject is always the empty string, whatever the arguments.
 */
package app.callstate;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle;

public abstract class ThreadInfo extends CallLabel {

    public final Integer threadId;

    public final STWRecipientSingle recipient;

    public final int type;

    public final String subject;

    public final boolean anonymous;

    /**
     * Only bit 0x10 of mask is read; all other bits are ignored.
     */
    public ThreadInfo(Integer threadId, STWRecipientSingle recipient, int type, boolean anonymous, int mask) {
        // bit 0x10 of the mask means the anonymous argument was left out and defaults to false
        anonymous = (mask & 16) != 0 ? false : anonymous;
        this.threadId = threadId;
        this.recipient = recipient;
        this.type = type;
        this.subject = "";
        this.anonymous = anonymous;
    }

    @Override
    public String displayName() {
        // Example: threadId 42 gives "42" even when a recipient is set, and a null threadId with a
        // null recipient gives "".
        return this.threadId != null ? this.threadId.toString() : this.recipient != null ? this.recipient.getInternationalNumber() : "";
    }

    @Override
    public final String toString() {
        return new StringBuilder(" threadId : " + this.threadId + ".toString() , recipients : " + this.recipient + ", isAnonymous = ").append(this.anonymous).append(" ").toString();
    }
}

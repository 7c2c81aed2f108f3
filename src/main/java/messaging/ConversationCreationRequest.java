package messaging;

import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;

import java.util.List;

/**
 * What a new conversation is created with (STWMessagingManager.createConversation ->
 * CreateConversationTask): its phone recipients, its group recipients, its name, its thread type
 * and whether it is an alert conversation.
 */
public final class ConversationCreationRequest {
    public final List<PhoneItem> recipients;
    public final List<ContactItem> groupContacts;
    public final String groupName;
    public final int threadType;
    public final boolean extra;

    public ConversationCreationRequest(List<PhoneItem> recipients, List<ContactItem> groupContacts, String groupName, int threadType, boolean extra) {
        this.recipients = recipients;
        this.groupContacts = groupContacts;
        this.groupName = groupName;
        this.threadType = threadType;
        this.extra = extra;
    }
}

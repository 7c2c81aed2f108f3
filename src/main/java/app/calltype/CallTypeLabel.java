package app.calltype;

import app.callstate.ThreadInfo;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle;

import text.StringFormatter;

public final class CallTypeLabel extends ThreadInfo {
    public final int callType;

    public CallTypeLabel(Integer threadId, STWRecipientSingle recipient, int subscriptionPriority, boolean isEmergencyConversation, int conversationId, int callType) {
        super(threadId, recipient, subscriptionPriority, isEmergencyConversation, conversationId);
        this.callType = callType;
    }

    @Override
    public final String getDisplayName() {
        // A callType of 0 gives the "freeCall-" prefix; every other value, including negatives,
        // gives "videoCall-". For example, "Alice" becomes "freeCall-Alice".
        return callType == 0 ? StringFormatter.concat("freeCall-", super.getDisplayName()) : StringFormatter.concat("videoCall-", super.getDisplayName());
    }
}

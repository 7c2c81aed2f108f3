package app.calltype;

import app.callstate.ThreadInfo;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle;

import text.StringFormatter;

public final class CallTypeLabel extends ThreadInfo {
    public final int callType;

    /**
     * The call to start: callType 0 a free call, any other value a video call. type is the call
     * priority the builder read, anonymous whether the call goes out anonymously.
     */
    public CallTypeLabel(Integer threadId, STWRecipientSingle recipient, int type, boolean anonymous, int callType) {
        super(threadId, recipient, type, anonymous, 0);
        this.callType = callType;
    }

    @Override
    public final String displayName() {
        // A callType of 0 gives the "freeCall-" prefix; every other value, including negatives,
        // gives "videoCall-". For example, "Alice" becomes "freeCall-Alice".
        return callType == 0 ? StringFormatter.concat("freeCall-", super.displayName()) : StringFormatter.concat("videoCall-", super.displayName());
    }
}

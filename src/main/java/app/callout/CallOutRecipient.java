/*
 * A ThreadInfo subtype whose one change is a display name prefixed with "callOut-"; the
 * constructor passes all five arguments unchanged to the parent.
 */
package app.callout;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle;

import app.callstate.ThreadInfo;

import text.StringFormatter;

public final class CallOutRecipient extends ThreadInfo {
    @Override
    public final String displayName() {
        return StringFormatter.concat("callOut-", super.displayName());
    }

    public CallOutRecipient(Integer num, STWRecipientSingle brokenRecipient, int callMode, boolean isEndCallVisible, int threadType) {
        super(num, brokenRecipient, callMode, isEndCallVisible, threadType);
    }
}

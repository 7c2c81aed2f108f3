/*
 * Deferred factory that builds a conversations paging source from the stored Context and flag, and
 * picks which kind by input.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class MessagesBooleanCall implements Function0 {
    public final Context context;
    public final boolean activate;
    public final int input;

    public MessagesBooleanCall(Context context, int input, boolean activate) {
        this.input = input;
        this.context = context;
        this.activate = activate;
    }

    @Override
    public final Object invoke() {
        // Input 0 gives the conversations source; any other value, such as 1 or -1, gives the
        // company conversations source.
        switch (this.input) {
            case 0:
                return STWMessagesApi.createConversationsPagingSource(this.context, this.activate);
            default:
                return STWMessagesApi.createCompanyConversationsPagingSource(this.context, this.activate);
        }
    }
}

/*
 * Deferred factory that builds one of three message paging sources from the stored Context, string
 * and flag, and picks which one by input when invoked.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class MessagesStringCall implements Function0 {
    public final Context context;
    public final boolean flag;
    public final String type;
    public final int input;

    public MessagesStringCall(int i, Context context, String str, boolean z) {
        this.input = i;
        this.context = context;
        this.type = str;
        this.flag = z;
    }

    @Override
    public final Object invoke() {
        // Input 0 gives the search source, 1 the thread messages source, and any other value, such
        // as 2, the external conversations source; each is given the same string and flag.
        switch (this.input) {
            case 0:
                String str = this.type;
                boolean z = this.flag;
                return STWMessagesApi.createSearchPagingSource(this.context, str, z);
            case 1:
                String str2 = this.type;
                boolean z2 = this.flag;
                return STWMessagesApi.createThreadMessagesPagingSource(this.context, str2, z2);
            default:
                String str3 = this.type;
                boolean z3 = this.flag;
                return STWMessagesApi.createExternalConversationsPagingSource(this.context, str3, z3);
        }
    }
}

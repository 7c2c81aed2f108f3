/*
 * Reports the created conversation on success; errors arrive as MessagingError through the
 * inherited STWCallback.
 */
package com.dormeren.smartms.lib.core.api.messaging;

import com.dormeren.smartms.lib.core.api.STWCallback;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;

public interface CreateConversationCallback extends STWCallback<MessagingError> {

    void onCompletion(ThreadItem conversation);

}

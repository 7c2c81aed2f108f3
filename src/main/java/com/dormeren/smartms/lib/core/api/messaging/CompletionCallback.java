/*
 * Success yields the conversation and message together; failures come through the inherited
 * STWCallback error path as MessagingError.
 */
package com.dormeren.smartms.lib.core.api.messaging;

import com.dormeren.smartms.lib.core.api.STWCallback;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;

public interface CompletionCallback extends STWCallback<MessagingError> {

    void onCompletion(ThreadItem conversation, BaseMessage message);

}

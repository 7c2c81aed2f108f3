/*
 * Maps a Kotlin one-argument function onto CreateConversationActivity. Selector 0 treats the
 * argument as an STWContact for handleRecipientDelete. Any other value treats it as an ApiResult
 * for handleAddOrRemoveResult.
 */
package com.dormeren.smartms.messaging.activity;

import com.dormeren.smartms.lib.core.api_ktx.ApiResult;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;

import kotlin.jvm.functions.Function1;

// Routes a one-argument callback to one of CreateConversationActivity's handlers, chosen by selector.
public final class CreateConversationFunction implements Function1 {
    public final int selector;
    public final CreateConversationActivity activity;

    public CreateConversationFunction(CreateConversationActivity createConversationActivity, int i) {
        this.selector = i;
        this.activity = createConversationActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        if (this.selector != 0) {
            // Because the argument type differs by branch, an instance must only be given to a
            // callback whose argument matches its selector.
            return CreateConversationActivity.handleAddOrRemoveResult(this.activity, (ApiResult) obj);
        }
        return CreateConversationActivity.handleRecipientDelete(this.activity, (STWContact) obj);
    }
}

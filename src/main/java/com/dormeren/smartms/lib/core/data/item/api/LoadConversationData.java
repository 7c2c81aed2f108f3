/*
 * Immutable bundle of arguments for loading a conversation: the server conversation id, whether to
 * send the oldest server message id, and an optional ConversationLoadCallback.
 */
package com.dormeren.smartms.lib.core.data.item.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import impl.sdk.lib.core.common.manager.ConversationLoadCallback;

public class LoadConversationData {
    private String serverConversationId;
    private boolean shouldSendOldestServerMessageId;
    private ConversationLoadCallback loadCallBack;

    /**
     * The conversationId argument is stored as the server conversation id. loadCallBack may be
     * null, so anyone using getLoadCallBack must check for null first.
     */
    public LoadConversationData(@NonNull String conversationId, boolean shouldSendOldestServerMessageId, @Nullable ConversationLoadCallback loadCallBack) {
        this.serverConversationId = conversationId;
        this.shouldSendOldestServerMessageId = shouldSendOldestServerMessageId;
        this.loadCallBack = loadCallBack;
    }

    public boolean shouldSendOldestServerMessageId() {
        return shouldSendOldestServerMessageId;
    }

    @Nullable
    public ConversationLoadCallback getLoadCallBack() {
        return loadCallBack;
    }

    @NonNull
    public String getServerConversationId() {
        return serverConversationId;
    }
}

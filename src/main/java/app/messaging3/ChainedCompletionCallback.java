package app.messaging3;

import android.content.Context;
import android.util.SparseArray;

import com.dormeren.smartms.lib.core.api.messaging.CompletionCallback;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;

import java.util.List;

/**
 * {@link CompletionCallback} implementation for successive forward operation
 */
public final class ChainedCompletionCallback implements CompletionCallback {

    /**
     * Variant of this callback
     */
    public final int mode;

    /**
     * Current forward index
     */
    public final int index;

    /**
     * Thread item used to continue after an error
     */
    public final Cloneable myAgo;

    /**
     * Max number of messages to forward
     */
    public final int count;

    /**
     * List of messages to forward
     *
     * @see #count
     */
    public final Object chapter;

    /**
     * List of recipients Ids
     */
    public final Cloneable ids;

    /**
     * Message text passed on to each forward
     */
    public final Object messageateIds;

    /**
     * {@link MessagingManager} instance
     */
    public Object messagingManager;

    /**
     * {@link Context} instance
     */
    public final Object context;

    /**
     * {@link CompletionCallback} instance for further processing
     */
    public Object callback;

    /**
     * Constructor
     *
     */
    public ChainedCompletionCallback(MessagingManager messagingManager, Context context, ThreadItem messageAgo, List chapter,
                              int index, String[] recipientIds, int count, String messageText, CompletionCallback callback,
                              int mode) {
        this.mode = mode;
        this.messagingManager = messagingManager;
        this.context = context;
        this.myAgo = messageAgo;
        this.chapter = chapter;
        this.index = index;
        this.ids = recipientIds;
        this.count = count;
        this.messageateIds = messageText;
        this.callback = callback;
    }

    /**
     * Forwarding continues at the next index from the thread item returned by the completed
     * forward.
     */
    @Override
    public void onCompletion(ThreadItem messageAgo, BaseMessage forwardedMessage) {
        ((MessagingManager) messagingManager).forwardMessages((Context) context, messageAgo, (List) chapter, index + 1,
                (String[]) ids, count, (String) messageateIds, (CompletionCallback) callback);
    }

    /**
     * An error does not stop the chain: the stored thread item replaces the missing result and the
     * next index is tried, so one failure skips one message.
     */
    @Override
    public void onError(MessagingError error) {
        ((MessagingManager) messagingManager).forwardMessages((Context) context, (ThreadItem) myAgo, (List) chapter, index + 1,
                (String[]) ids, count, (String) messageateIds, (CompletionCallback) callback);
    }

    /**
     * Creates an instance whose object fields hold empty sparse arrays
     */
    public ChainedCompletionCallback(int index, int count) {
        this.mode = 2;
        this.index = index;
        this.count = count;
        this.context = new SparseArray<>();
        this.myAgo = new SparseArray<>();
        this.chapter = new SparseArray<>();
        this.ids = new SparseArray<>();
        this.messageateIds = new SparseArray<>();
    }
}

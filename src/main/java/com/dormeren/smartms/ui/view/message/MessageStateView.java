package com.dormeren.smartms.ui.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Base for the send and receive state views. Subclasses fill these fields in inflateViews and
 * redraw them from a message or a transfer outcome.
 */
public abstract class MessageStateView extends MessageInfoDetailView {

    @Nullable
    public TextView statusText;

    @Nullable
    public CustomFontTextView ackText;

    /** The message shown, as last given to updateStateView. */
    @Nullable
    public BaseMessage message;

    /**
     * Called with the message being shown; implementations reset the views they own before
     * applying the new state.
     */
    public abstract void updateStateView(@NonNull BaseMessage contentModel);

    /**
     * Set the transaction state when it succeeded or failed and display it in the corresponding view
     *
     * @param failed : {@code true} if the transfer failed, {@code false} otherwise
     */
    public abstract void setTransactionState(boolean failed);

    public MessageStateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MessageStateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageStateView(@NonNull Context context) {
        this(context, null);
    }
}

package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for a screen that has just one RecyclerView and no variables.
 */
public abstract class MessageListBinding extends ViewDataBinding {
    public static final int RESERVED;

    @NonNull
    public final RecyclerView messageList;

    static {
        RESERVED = 0;
    }

    public MessageListBinding(Object _bindingComponent, View _root,
                              RecyclerView messageList) {
        super(_bindingComponent, _root, 0);
        this.messageList = messageList;
    }

}

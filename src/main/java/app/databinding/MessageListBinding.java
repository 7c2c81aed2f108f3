/*
 * Abstract binding that holds a single RecyclerView, with no variables and no observable local
 * fields.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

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

    /** Inflates fragment_calls_history (bound by ChatListItemBinding), as CallsHistoryFragment does. */
    @NonNull
    public static MessageListBinding inflate(@NonNull android.view.LayoutInflater inflater,
            @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // The parent supplies layout params. The root is attached only when attachToRoot is true,
        // and the default binding component is used.
        return ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.fragment_calls_history, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

}

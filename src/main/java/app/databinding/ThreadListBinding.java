/*
 * Declares the binding for the thread screen layout fragment_thread_kt. It holds eight final view
 * references: the message and participant lists, two texts, a progress bar, a switch, a bottom bar
 * and an action button. It also provides a static inflate helper. It declares no variables;
 * ThreadListBindingImpl supplies mapping and flag handling.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.contact.view.SwitchViewKt;
import com.dormeren.smartms.messaging.view.ThreadBottomBarKt;
import com.dormeren.smartms.ui.view.OperationalStatusButton;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class ThreadListBinding extends ViewDataBinding {

    /**
     * Assigned 0 in the static block; unused in this class.
     */
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    @NonNull
    public final RecyclerView messageList;
    @NonNull
    public final CustomFontTextView emptyText;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final SwitchViewKt switchView;
    @NonNull
    public final RecyclerView participantList;
    @NonNull
    public final ThreadBottomBarKt bottomBar;
    @NonNull
    public final CustomFontTextView headerText;
    @NonNull
    public final OperationalStatusButton actionButton;

    public ThreadListBinding(Object _bindingComponent, View _root,
                                RecyclerView messageList, CustomFontTextView emptyText, ProgressBar progressBar, SwitchViewKt switchView, RecyclerView participantList, ThreadBottomBarKt bottomBar, CustomFontTextView headerText, OperationalStatusButton actionButton) {
        // No observable fields are tracked.
        super(_bindingComponent, _root, 0);
        this.messageList = messageList;
        this.emptyText = emptyText;
        this.progressBar = progressBar;
        this.switchView = switchView;
        this.participantList = participantList;
        this.bottomBar = bottomBar;
        this.headerText = headerText;
        this.actionButton = actionButton;
    }

    public static ThreadListBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // The generic result is cast to ThreadListBinding on return, so a different binding class
        // for this layout would throw ClassCastException here.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.fragment_thread_kt, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}

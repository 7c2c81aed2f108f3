package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;

/**
 * View binding of the thread_delete layout: the conversation list's delete-mode bar (back, select
 * all, selected counter, trash), as messaging.view.ThreadDeleteViewKt reads it.
 */
public final class ViewThreadDeleteBinding implements ViewBinding {
    public final View rootView;
    public final AppCompatImageView actionButtonBack;
    public final CheckBox mcbSelectAll;
    public final TextView selectedCounter;
    public final ImageView buttonDelete;

    private ViewThreadDeleteBinding(View rootView) {
        this.rootView = rootView;
        this.actionButtonBack = rootView.findViewById(R.id.thread_delete_back);
        this.mcbSelectAll = rootView.findViewById(R.id.thread_delete_select_button);
        this.selectedCounter = rootView.findViewById(R.id.thread_delete_selected_conversations_counter_textview);
        this.buttonDelete = rootView.findViewById(R.id.thread_delete_trash_button);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ViewThreadDeleteBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.thread_delete, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ViewThreadDeleteBinding bind(View rootView) {
        return new ViewThreadDeleteBinding(rootView);
    }
}

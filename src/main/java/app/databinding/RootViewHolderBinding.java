/*
 * Wraps an inflated LinearLayout row as a ViewBinding with no child view references.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;
import android.view.ViewGroup;
import android.view.LayoutInflater;

public final class RootViewHolderBinding implements ViewBinding {

    public final LinearLayout rootView;

    public RootViewHolderBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }

    /** The empty-result row of the message search list (layout search_message_empty_item). */
    public static RootViewHolderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so the result is the row itself rather than parent; it is
        // added to parent only when requested and parent is non-null. A root that is not a
        // LinearLayout throws ClassCastException below.
        View root = inflater.inflate(R.layout.search_message_empty_item, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new RootViewHolderBinding((LinearLayout) root);
    }
}

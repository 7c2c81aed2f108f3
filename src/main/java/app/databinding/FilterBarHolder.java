/*
 * Wraps a chip-filter row whose root is a horizontal scroll view containing a chip group. inflate
 * creates the row, adds it to the parent itself when asked, and hands the root to bind. bind looks
 * up the chip group, throws if it is absent, and builds the holder from the two views.
 */
package app.databinding;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.google.android.material.chip.ChipGroup;

import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;
import android.view.ViewGroup;
import android.view.LayoutInflater;

/**
 * Holder that exposes a {@link HorizontalScrollView} as its root view.
 */
public final class FilterBarHolder implements ViewBinding {
    public final HorizontalScrollView scrollView;
    public final ChipGroup chipGroup;

    public FilterBarHolder(final HorizontalScrollView scrollView,
                           final ChipGroup chipGroup) {
        this.scrollView = scrollView;
        this.chipGroup = chipGroup;
    }

    @Override
    public final View getRoot() {
        return scrollView;
    }

    /** The chip bar row of the message search list (layout search_message_chips_item). */
    public static FilterBarHolder inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false and adding the view afterwards returns the row itself rather
        // than the parent, which bind needs as its root.
        View root = inflater.inflate(R.layout.search_message_chips_item, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FilterBarHolder bind(View rootView) {
        ChipGroup chipGroup = rootView.findViewById(R.id.chip_group);
        if (chipGroup == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(R.id.chip_group));
        }
        // The cast assumes the layout's root is a HorizontalScrollView; any other root throws
        // ClassCastException.
        return new FilterBarHolder((HorizontalScrollView) rootView, chipGroup);
    }
}

package app.databinding;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.google.android.material.chip.ChipGroup;

import androidx.viewbinding.ViewBinding;

/**
 * Holder that exposes a {@link HorizontalScrollView} as its root view.
 */
public final class FilterBarHolder implements ViewBinding {
    /**
     * Both views are fixed at construction; the chip group is not checked to be inside the scroll
     * view.
     */
    public final HorizontalScrollView scrollView;
    public final ChipGroup chipGroup;

    public FilterBarHolder(final HorizontalScrollView scrollView,
                           final ChipGroup chipGroup) {
        this.scrollView = scrollView;
        this.chipGroup = chipGroup;
    }

    /**
     * The scroll view, not the chip group, is the root that callers attach.
     */
    @Override
    public final View getRoot() {
        return scrollView;
    }
}

/*
 * Concrete binding for a layout with eleven id-mapped views and no bound variables. The
 * two-argument constructor maps twelve slots, hands slots 1 to 10 to the AutoResponseCollector
 * base, clears the root tag and marks itself dirty. executeBindings only clears the dirty flag, so
 * binding updates no view. invalidateAll, hasPendingBindings and executeBindings share mDirtyFlags
 * under the instance lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.ui.view.customfont.CustomFontButton;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class SearchResultsBinding extends AutoResponseCollector {
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts at 0. The mapping constructor's invalidateAll sets it to 1, so the first frame runs
     * executeBindings. Built through the view-list constructor alone, it stays 0, and
     * hasPendingBindings returns false until invalidateAll is called.
     */
    public long mDirtyFlags;

    /**
     * Passes every view straight to the base class; it maps nothing, sets no tags and does not
     * mark the binding dirty.
     */
    public SearchResultsBinding(Object bindingComponent, View root, FrameLayout frameLayout, View view,
            ImageView imageView, RelativeLayout relativeLayout, RecyclerView recyclerView, CustomFontButton button,
            CustomFontTextView textView, CustomFontTextView secondTextView, ConstraintLayout constraintLayout,
            ProgressBar progressBar) {
        super(bindingComponent, root, frameLayout, view, imageView, relativeLayout, recyclerView, button, textView,
                secondTextView, constraintLayout, progressBar);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean setVariable(int variableId, Object variableValue) {
        return true;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        // Each key is a view id that mapBindings looks up; the value is its slot in the returned
        // array, covering slots 1 through 11.
        sViewsWithIds.put(2131363423, 1);
        sViewsWithIds.put(2131363417, 2);
        sViewsWithIds.put(2131363414, 3);
        sViewsWithIds.put(2131363416, 4);
        sViewsWithIds.put(2131363421, 5);
        sViewsWithIds.put(2131363420, 6);
        sViewsWithIds.put(2131363422, 7);
        sViewsWithIds.put(2131363415, 8);
        sViewsWithIds.put(2131363418, 9);
        sViewsWithIds.put(2131363922, 10);
        sViewsWithIds.put(2131363419, 11);
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated layout-land/fragment_choose_location.
    public SearchResultsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
    }

    private SearchResultsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (FrameLayout) bindings[1], (View) bindings[2], (ImageView) bindings[3], (RelativeLayout) bindings[4], (RecyclerView) bindings[5], (CustomFontButton) bindings[6], (CustomFontTextView) bindings[7], (CustomFontTextView) bindings[8], (ConstraintLayout) bindings[9], (ProgressBar) bindings[10]);
        // Clears the tag the layout left on the root for mapBindings; setRootTag then stores this
        // binding on the root so it can be found from the view later.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}

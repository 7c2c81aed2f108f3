/*
 * Exposes the views of one inflated layout as typed fields and binds no data, so each bind pass
 * only clears its dirty flag. The DataBindingComponent constructor runs mapBindings to collect
 * views into a 12-slot array. The private constructor then casts selected slots into the super
 * constructor, replaces the root's tag with this binding and calls invalidateAll. invalidateAll
 * sets one dirty bit and schedules a rebind, and hasPendingBindings stays true until
 * executeBindings zeroes mDirtyFlags.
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

public final class ChannelDetailsBinding extends AutoResponseCollector {

    /**
     * Maps view resource ids to their slot in the mapBindings array, with slot 0 left for the
     * root. Each slot number must match the index the private constructor casts, or a view lands
     * in the wrong field or the cast throws ClassCastException.
     */
    public static final SparseIntArray sViewsWithIds;

    /**
     * Only ever 0 or 1: invalidateAll sets 1 and executeBindings clears it, both inside
     * synchronized(this).
     */
    public long mDirtyFlags;

    static {
        SparseIntArray ids = new SparseIntArray();
        sViewsWithIds = ids;
        ids.put(2131363423, 1);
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

    public ChannelDetailsBinding(Object component, View root, FrameLayout frameLayout, View divider, ImageView imageView, RelativeLayout relativeLayout, RecyclerView recyclerView, CustomFontButton button, CustomFontTextView firstText, CustomFontTextView secondText, ConstraintLayout constraintLayout, ProgressBar progressBar) {
        super(component, root, frameLayout, divider, imageView, relativeLayout, recyclerView, button, firstText, secondText, constraintLayout, progressBar);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 1L;
        }

        this.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object value) {
        // Stores nothing; any variable id is reported as accepted.
        return true;
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated fragment_choose_location.
    public ChannelDetailsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
    }

    private ChannelDetailsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the super constructor's parameter order, not numeric order. For
        // example, slot 3 becomes the FrameLayout and slot 11 the ImageView, so editing the id
        // table means editing these indices too.
        this(bindingComponent, root, (FrameLayout) bindings[3], (View) bindings[10], (ImageView) bindings[11], (RelativeLayout) bindings[2], (RecyclerView) bindings[4], (CustomFontButton) bindings[5], (CustomFontTextView) bindings[6], (CustomFontTextView) bindings[7], (ConstraintLayout) bindings[8], (ProgressBar) bindings[9]);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}

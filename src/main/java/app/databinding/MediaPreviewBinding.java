/*
 * Wraps a preview row of two icons and a title in ImageTextBinding's fields without binding any
 * data. The DataBindingComponent constructor maps the root through a three-id table, clears the
 * root tag and invalidates. The view-taking constructor only forwards its arguments.
 */
package app.databinding;

import android.util.SparseIntArray;
import androidx.databinding.DataBindingComponent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class MediaPreviewBinding extends ImageTextBinding {
    /**
     * Maps view ids to slots 1 to 3, with slot 0 left for the root.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public long mDirtyFlags;

    static {
        MediaPreviewBinding.sViewsWithIds.put(2131363361, 1);
        MediaPreviewBinding.sViewsWithIds.put(2131363362, 2);
        MediaPreviewBinding.sViewsWithIds.put(2131363360, 3);
    }

    /**
     * Takes the views directly and does no mapping, tagging or invalidation, so callers needing
     * those must use the other constructor.
     */
    public MediaPreviewBinding(Object bindingComponent, @NonNull View rootView, AppCompatImageView previewActionIcon, AppCompatImageView iconImageView, CustomFontTextView titleTextView) {
        super(bindingComponent, rootView, previewActionIcon, iconImageView, titleTextView);
    }


    public MediaPreviewBinding(DataBindingComponent component, View root) {

        // Four slots: the root plus the three ids in the table.
        this(component, root, mapBindings(component, root, 4, null, sViewsWithIds));

    }


    private MediaPreviewBinding(DataBindingComponent component, View root, Object[] bindings) {

        // Slot 1 becomes the action icon, slot 2 the icon and slot 3 the title, matching the
        // parameter order.
        this(component, root, (AppCompatImageView) bindings[1], (AppCompatImageView) bindings[2], (CustomFontTextView) bindings[3]);

        ((View) bindings[0]).setTag(null);

        setRootTag(root);

        // Sets bit 1, which executeBindings clears without updating any view.
        invalidateAll();

    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Stores nothing and returns true for every id.
        return true;
    }

    public boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        return false;
    }

    public void executeBindings() {
        // No views depend on data, so the pass only clears the flags.
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }
}

/*
 * Binds a contact info item layout that has no binding variables: it only finds five views and
 * passes them to ContactInfoBinding. mapBindings fills a six-slot array, where slot 0 is the root
 * and slots 1 to 5 are the views listed in sViewsWithIds. invalidateAll sets a single dirty flag
 * and executeBindings clears it without updating any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import androidx.databinding.DataBindingComponent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.CustomAppCompatImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class ItemViewBindingImpl extends ContactInfoBinding {

    /**
     * Maps each view id to its slot in the array that mapBindings builds; these slot numbers must
     * stay in line with the casts in the private constructor.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public long dirtyFlags;

    static {
        sViewsWithIds.put(R.id.info_view, 1);
        sViewsWithIds.put(R.id.avatar, 2);
        sViewsWithIds.put(R.id.handle_details_image, 3);
        sViewsWithIds.put(R.id.chip_text, 4);
        sViewsWithIds.put(R.id.content_description_text, 5);
    }

    public ItemViewBindingImpl(final Object bindingComponent, final View root,
                               final CustomFontTextView contentDescriptionText, final CustomFontTextView chipText,
                               final CustomAppCompatImageView avatar, final LinearLayout infoView,
                               final CustomFontTextView handleDetailsView) {
        super(bindingComponent, root, contentDescriptionText, chipText, avatar, infoView, handleDetailsView);
    }


    public ItemViewBindingImpl(DataBindingComponent component, View root) {

        // 6 is the array size: the root in slot 0 plus the five mapped views.
        this(component, root, mapBindings(component, root, 6, null, sViewsWithIds));

    }


    private ItemViewBindingImpl(DataBindingComponent component, View root, Object[] bindings) {

        // Reorders the slots to match the super constructor: slot 5 is content_description_text, 4
        // is chip_text, 2 is avatar, 1 is info_view and 3 is handle_details_image.
        this(component, root, (CustomFontTextView) bindings[5], (CustomFontTextView) bindings[4], (CustomAppCompatImageView) bindings[2], (LinearLayout) bindings[1], (CustomFontTextView) bindings[3]);

        ((View) bindings[0]).setTag(null);

        // Runs after the root's layout tag has been cleared, and records this binding on the root
        // view so the binding can be found from that view later.
        setRootTag(root);

        invalidateAll();

    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only flag this class uses; it just marks one pending pass.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any id and any value, null included, and stores nothing.
        return true;
    }

    @Override
    public boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // This class registers no observables, so no field change ever leads to a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Only clears the pending flag and touches no view, so hasPendingBindings returns
            // false after the first pass.
            dirtyFlags = 0x0L;
        }
    }
}

/*
 * Concrete binding for the item layout, with no bound variables. The view-only constructor maps
 * the tree into nine slots, casts slots 1 to 6 to the types ItemActionBinding stores, registers
 * itself on the root and marks itself dirty. Afterwards the dirty flag alone drives rebinds:
 * invalidateAll sets it to 1 and requests a rebind, executeBindings clears it, and
 * hasPendingBindings tests it, all under the instance lock.
 */
package app.databinding;

import com.dormeren.smartms.R;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dormeren.smartms.ui.view.customfont.CustomFontButton;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class ItemCardBinding
    extends  ItemActionBinding   {

    // view ids mapped to their binding index
    public static final  SparseIntArray viewIds 
         =  new SparseIntArray();
    /**
     * Starts at 0 as a Java default and becomes 1 only once invalidateAll runs, which the private
     * constructor does.
     */
    public long dirtyFlags;

    static {
        // Eight entries at indices 1 to 8; the mapping call below passes null for view ids, so
        // this table does not affect it.
        viewIds.put(R.id.txt_info, 1);
        viewIds.put(R.id.cnst_card, 2);
        viewIds.put(R.id.btn_card, 3);
        viewIds.put(R.id.img_card, 4);
        viewIds.put(R.id.txt_card, 5);
        viewIds.put(R.id.txt_subtitle_card, 6);
        viewIds.put(R.id.txt_details_card, 7);
        viewIds.put(R.id.img_more_card, 8);
    }

    /**
     * Passes already-resolved views straight to the parent and leaves the flag at 0 and the root
     * tag untouched.
     */
    public ItemCardBinding(Object bindingComponent,View root, FrameLayout container, View overlay, ImageView imageView, CustomFontButton button, CustomFontTextView label, ConstraintLayout layoutRoot
           ) {
        super(bindingComponent, root, container, overlay, imageView, button, label, layoutRoot);
    }
    
    /**
     * Returns true only while dirtyFlags is nonzero.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps nothing and reports every variable as set.
     */
    @Override
    public final boolean    setVariable(int variableId,  Object variable)  {
         boolean variableSet  = true;
        
        return variableSet;
    }

    /**
     * Always false, because no observable field is registered.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    /**
     * Writes 0x1 under the lock, then requests the rebind outside it.
     */
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Only clears the flag; no view is changed.
     */
    @Override
    public final void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated fragment_osm_choose_location.
    public ItemCardBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Nine slots, while the private constructor reads only indices 1 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, null));
    }

    private ItemCardBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A slot holding a view of the wrong type throws ClassCastException here, and an empty
        // slot passes null to the parent.
        this(bindingComponent, root, (FrameLayout) bindings[1], (View) bindings[2], (ImageView) bindings[3], (CustomFontButton) bindings[4], (CustomFontTextView) bindings[5], (ConstraintLayout) bindings[6]);
        // Clears the root's tag, registers this binding on the root, then marks it dirty so the
        // first rebind sees a complete binding.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}

/*
 * Concrete binding for the search-results layout, with no bound variables. The view-only
 * constructor maps the tree into six slots, casts slots 1 to 5 to the RecyclerView and text-view
 * types SearchResultsBinding2 stores, registers itself on the root and marks itself dirty. A
 * single dirty flag, always read and written under the instance lock, then records whether a
 * rebind is pending.
 */
package app.databinding;

import com.dormeren.smartms.R;

import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class SearchResultsContentBinding
    extends  SearchResultsBinding2   {

    // view ids mapped to their binding index
    public static final  SparseIntArray viewIds 
         =  new SparseIntArray();
    /**
     * 0 by Java default until invalidateAll in the private constructor sets it to 1.
     */
    public long dirtyFlags;

    static {
        // Five entries at indices 1 to 5; the mapping call below passes null for view ids, so this
        // table does not affect it.
        viewIds.put(R.id.title_container, 1);
        viewIds.put(R.id.title_view, 2);
        viewIds.put(R.id.action_label_view, 3);
        viewIds.put(R.id.subtitle_detail_container, 4);
        viewIds.put(R.id.detail_label_view, 5);
    }

    /**
     * Passes resolved views straight to the parent; this path neither tags the root nor sets the
     * flag.
     */
    public SearchResultsContentBinding(Object bindingComponent,View root, RecyclerView recyclerView, CustomFontTextView titleView, CustomFontTextView subtitleView, CustomFontTextView detailView, CustomFontTextView actionView
           ) {
        super(bindingComponent, root, recyclerView, titleView, subtitleView, detailView, actionView
              );
    }

    /**
     * True only while dirtyFlags is nonzero.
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
     * Drops the value and returns true for any variableId.
     */
    @Override
    public final boolean    setVariable(int variableId,  Object variable)  {
         boolean variableSet  = true;
        
        return variableSet;
    }

    /**
     * No observable fields, so the answer is always false.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    /**
     * Sets 0x1 under the lock, then requests the rebind after leaving it.
     */
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Clears the flag; no view changes.
     */
    @Override
    public final void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated message_detail_dialog_fragment_kt.
    public SearchResultsContentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Six slots: index 0 plus indices 1 to 5 read below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, null));
    }

    private SearchResultsContentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 must hold a RecyclerView and slots 2 to 5 CustomFontTextView instances, or the
        // cast throws ClassCastException.
        this(bindingComponent, root, (RecyclerView) bindings[1], (CustomFontTextView) bindings[2], (CustomFontTextView) bindings[3], (CustomFontTextView) bindings[4], (CustomFontTextView) bindings[5]);
        // The binding is registered on the root before it is marked dirty, so the first rebind
        // sees it fully wired.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}

/*
 * Concrete binding for a contact-search screen with no bound variables. The public constructor
 * maps the view tree into eight slots using viewIds, and the private one casts those slots to the
 * types SearchToolbarBinding2 stores. A single dirty flag drives rebinds: invalidateAll sets it to
 * 1 and requests a rebind, executeBindings clears it, and hasPendingBindings tests it, each under
 * the instance lock.
 */
package app.databinding;

import com.dormeren.smartms.R;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.ui.view.BaseSearchViewDark;
import com.dormeren.smartms.ui.view.EdgeToEdgeAppBarLayout;
import com.dormeren.smartms.ui.view.contact.ContactSelectedView;
import com.dormeren.smartms.voip.view.VoipChannelBottomBarKt;

public final class ContactSearchBinding
    extends  SearchToolbarBinding2   {

    // view ids mapped to their binding index
    public static final  SparseIntArray viewIds 
         =  new SparseIntArray();
    /**
     * Starts at -1, with all bits set, so it already reads as pending before the constructor's
     * invalidateAll replaces it with 1.
     */
    public long dirtyFlags = -1L;

    static {
        // Indices 1 to 7 are assigned here; slot 0 of the mapped array is the one the constructor
        // treats as the RelativeLayout root.
        viewIds.put(R.id.toolbar, 1);
        viewIds.put(R.id.search_view, 2);
        viewIds.put(R.id.search_view_selected_contacts, 3);
        viewIds.put(R.id.list_view, 4);
        viewIds.put(R.id.search_view_container, 5);
        viewIds.put(R.id.bottom_bar, 6);
        viewIds.put(R.id.search_view_divider, 7);
    }

    public ContactSearchBinding(View root, DataBindingComponent bindingComponent
           ) {
        // Eight slots cover index 0 plus the seven mapped ids.
        this(root, bindingComponent, bindings(bindingComponent, root, 8));
    }

    private ContactSearchBinding(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        // Each slot is cast to the type of the parent parameter it fills, so a type mismatch
        // throws ClassCastException while the binding is being built.
        super(bindingComponent, root
              , (BaseSearchViewDark) bindings[4]
              , (RecyclerView) bindings[5]
              , (View) bindings[7]
              , (VoipChannelBottomBarKt) bindings[6]
              , (Toolbar) bindings[2]
              , (ContactSelectedView) bindings[3]
              );
        // the app bar is type-checked but not kept
        EdgeToEdgeAppBarLayout appBarLayout = (EdgeToEdgeAppBarLayout) bindings[1];
        ((RelativeLayout) bindings[0]).setTag(null);
        // The binding is registered on the root before invalidateAll, so the rebind it requests
        // runs against a fully built binding.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Passing viewIds lets views that have only an id be placed at their listed index; null
     * includes means no included layouts are expected.
     */
    private static Object[] bindings(DataBindingComponent bindingComponent, View root, int numBindings) {
        return mapBindings(bindingComponent, root, numBindings, null, viewIds);
    }
    
    /**
     * True whenever dirtyFlags is nonzero, including the initial -1.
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
     * Ignores both arguments and returns true for any variableId.
     */
    @Override
    public final boolean    setVariable(int variableId,  Object variable)  {
         boolean variableSet  = true;
        
        return variableSet;
    }

    /**
     * No fields are observed, so no change leads to a rebind.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    /**
     * Sets the flag to exactly 0x1 under the lock and requests the rebind after releasing it.
     */
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Nothing is bound, so this only clears the flag.
     */
    @Override
    public final void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }

}

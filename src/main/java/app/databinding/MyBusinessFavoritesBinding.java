/*
 * Concrete binding for a favorites list screen with two views and no bound variables. The public
 * constructor maps the tree into three slots using viewIds and no included layouts, then the
 * private one casts slots 1 and 2 for MyBusinessFavoriteBaseBinding, clears the root tag,
 * registers itself and marks itself dirty. A single dirty flag, read and written under the
 * instance lock, then tracks whether a rebind is pending.
 */
package app.databinding;

import com.dormeren.smartms.R;

import android.util.SparseIntArray;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.mybusiness.view.MBRecyclerView;
import com.dormeren.smartms.mybusiness.view.MyBusinessFavoriteProcessViewKt;

public final class MyBusinessFavoritesBinding
    extends  MyBusinessFavoriteBaseBinding   {

    /**
     * null tells mapBindings that this layout includes no other layouts.
     */
    private static final  ViewDataBinding.IncludedLayouts sIncludes =  null;
    // view ids mapped to their binding index
    public static final  SparseIntArray viewIds 
         =  new SparseIntArray();
    /**
     * Starts at -1, so the binding reads as pending even before the constructor's invalidateAll
     * sets it to 1.
     */
    public long dirtyFlags = -1L;

    static {
        // Only indices 1 and 2 are listed; slot 0 is the one the constructor casts to
        // CoordinatorLayout and clears.
        viewIds.put(R.id.progressBar, 1);
        viewIds.put(R.id.recyclerView, 2);
    }

    public MyBusinessFavoritesBinding(View root, DataBindingComponent bindingComponent) {
        // The slots are built first and passed to the private constructor, which must receive them
        // before super runs.
        this(root, bindingComponent, bindings(bindingComponent, root));
    }

    private MyBusinessFavoritesBinding(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        // Slot 2 fills the first parent parameter and slot 1 the second; each is cast, so a view
        // of another type throws ClassCastException.
        super(bindingComponent, root
              , (MBRecyclerView) bindings[2]
              , (MyBusinessFavoriteProcessViewKt) bindings[1]
              );
        ((CoordinatorLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * True while dirtyFlags is nonzero, including the initial -1.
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
     * Accepts and drops any variable, always returning true.
     */
    @Override
    public final boolean    setVariable(int variableId,  Object variable)  {
         boolean variableSet  = true;
        
        return variableSet;
    }

    /**
     * No fields are observed, so nothing triggers a rebind.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    /**
     * Sets the flag to 0x1 under the lock, then requests the rebind after releasing it.
     */
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }
    /**
     * Three slots: index 0 plus the two entries in viewIds.
     */
    private static Object[] bindings(DataBindingComponent bindingComponent, View root) {
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, viewIds);
        return bindings;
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

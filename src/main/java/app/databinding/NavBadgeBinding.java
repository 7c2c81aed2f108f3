/*
 * Concrete binding for a bottom navigation bar with badge views and no bound variables. The
 * view-only constructor maps the tree into seven slots, casts slots 1 to 6 to the button, layout
 * and badge types VoipChannelBottomBarBinding stores, then registers itself on the root and marks
 * itself dirty. After that, one dirty flag, always accessed under the instance lock, is set by
 * invalidateAll, cleared by executeBindings and tested by hasPendingBindings.
 */
package app.databinding;

import com.dormeren.smartms.R;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;

import com.dormeren.smartms.ui.view.BadgerView;

public final class NavBadgeBinding
    extends  VoipChannelBottomBarBinding   {

    // view ids mapped to their binding index
    public static final  SparseIntArray viewIds 
         =  new SparseIntArray();
    /**
     * 0 by Java default until the private constructor's invalidateAll sets it to 1.
     */
    public long dirtyFlags;

    static {
        // Six entries at indices 1 to 6; the mapping call below passes null for view ids, so this
        // table does not affect it.
        viewIds.put(R.id.nav_left, 1);
        viewIds.put(R.id.nav_badge, 2);
        viewIds.put(R.id.nav_left2, 3);
        viewIds.put(R.id.nav_badge_2, 4);
        viewIds.put(R.id.nav_right, 5);
        viewIds.put(R.id.nav_badge_3, 6);
    }

    /**
     * Forwards the six resolved views in the same order; this path leaves the flag at 0 and the
     * root tag untouched.
     */
    public NavBadgeBinding(Object bindingComponent, View root
              , AppCompatImageButton leftButton
              , AppCompatImageButton secondLeftButton
              , AppCompatImageButton rightButton
              , RelativeLayout badgeLayout
              , BadgerView badgerView
              , AppCompatImageButton badgeButton
              ) {
        super(bindingComponent, root
              , leftButton
              , secondLeftButton
              , rightButton
              , badgeLayout
              , badgerView
              , badgeButton
              );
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
     * Ignores both arguments and reports success for any id.
     */
    @Override
    public final boolean    setVariable(int variableId,  Object variable)  {
         boolean variableSet  = true;
        
        return variableSet;
    }

    /**
     * Always false, because nothing is observed.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    /**
     * Writes 0x1 under the lock and requests the rebind outside it.
     */
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * There is nothing to push into the views, so only the flag is cleared.
     */
    @Override
    public final void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated channel_bottom_bar_kt.
    public NavBadgeBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Seven slots: index 0 plus indices 1 to 6 read below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, null));
    }

    private NavBadgeBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts slots in parameter order, for example slot 4 to RelativeLayout and slot 5 to
        // BadgerView; a type mismatch throws ClassCastException.
        this(bindingComponent, root, (AppCompatImageButton) bindings[1], (AppCompatImageButton) bindings[2], (AppCompatImageButton) bindings[3], (RelativeLayout) bindings[4], (BadgerView) bindings[5], (AppCompatImageButton) bindings[6]);
        // The root tag is cleared and this binding registered on the root before invalidateAll, so
        // the requested rebind finds a complete binding.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}

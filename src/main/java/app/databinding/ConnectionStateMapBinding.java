/*
 * Attaches a layout's views to the FragmentWayBinding fields without binding any data. The
 * constructor fills 15 view slots, casts slots 1 to 14 into the base class and clears the root's
 * tag. Each pass of executeBindings only clears the pending flag. No variable is stored, so after
 * construction this class never changes the views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.geolocation.ui.view.MapScaleView;
import com.dormeren.smartms.ui.view.ConnectionStateHeaderView;

public final class ConnectionStateMapBinding extends FragmentWayBinding  {

    /**
     * Maps each view id to its slot in the bindings array. Slot 0, the root, has no entry.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Every bit is set at creation; invalidateAll in the constructor replaces the value with 0x1.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;

    static {
        sViewsWithIds.put(2131362516, 1);
        sViewsWithIds.put(2131363414, 2);
        sViewsWithIds.put(2131363095, 3);
        sViewsWithIds.put(2131363789, 4);
        sViewsWithIds.put(2131363100, 5);
        sViewsWithIds.put(2131363102, 6);
        sViewsWithIds.put(2131363103, 7);
        sViewsWithIds.put(2131364075, 8);
        sViewsWithIds.put(2131363104, 9);
        sViewsWithIds.put(2131363096, 10);
        sViewsWithIds.put(2131363099, 11);
        sViewsWithIds.put(2131363097, 12);
        sViewsWithIds.put(2131363098, 13);
        sViewsWithIds.put(2131363101, 14);
    }

    public ConnectionStateMapBinding(View root, DataBindingComponent bindingComponent) {
        // The 15 slots are the root plus the fourteen ids listed in the map.
        this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 15, null, sViewsWithIds));
    }

    // bindings holds the layout's views, indexed by their binding tag
    private ConnectionStateMapBinding(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        // A view whose type differs from its cast throws ClassCastException here.
        super(bindingComponent, root
            , (ConnectionStateHeaderView) bindings[1]
            , (LinearLayout) bindings[3]
            , (AppCompatImageView) bindings[10]
            , (LinearLayout) bindings[12]
            , (ImageView) bindings[13]
            , (AppCompatImageView) bindings[11]
            , (AppCompatImageView) bindings[5]
            , (RecyclerView) bindings[14]
            , (AppCompatImageView) bindings[6]
            , (AppCompatImageView) bindings[7]
            , (AppCompatImageView) bindings[9]
            , (FrameLayout) bindings[2]
            , (LinearLayout) bindings[4]
            , (MapScaleView) bindings[8]
            );
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag this binding uses.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable)  {
        // Every id is reported as accepted, but nothing is stored, because this layout has no
        // variables.
        return true;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            // With nothing to bind, a pass only clears the flag, so hasPendingBindings then
            // returns false.
            mDirtyFlags = 0L;
            return;
        }
    }
}

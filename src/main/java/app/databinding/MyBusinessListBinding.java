/*
 * Binds a list layout by mapping its root LinearLayout and one id'd recycler view into a two-slot
 * array and handing the recycler to RecyclerViewBinding. It binds no expressions, so its only
 * state is a dirty flag that invalidateAll sets to 1 and executeBindings clears to 0.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.mybusiness.view.MBRecyclerView;

public final class MyBusinessListBinding extends RecyclerViewBinding  {

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(2131363014, 1);
    }
    /**
     * Starts at -1, but the constructor's invalidateAll replaces it with 1 at once, so
     * hasPendingBindings is true until the first pass.
     */
    public long mDirtyFlags_0 = -1L;

	public MyBusinessListBinding(View root, DataBindingComponent bindingComponent) {
		// mapBindings puts the root in slot 0 and finds the recycler into slot 1 through
		// sViewsWithIds.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
	}

	private MyBusinessListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, (MBRecyclerView) bindings[1]);
		((LinearLayout) bindings[0]).setTag(null);
		setRootTag(root);
		invalidateAll();
	}

    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags_0 = 0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags_0 == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            mDirtyFlags_0 = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        return true;
    }
}

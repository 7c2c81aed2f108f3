/*
 * Concrete binding for the scheduling fragment layout. The two-argument constructor has
 * mapBindings fill an 8-slot array from viewIds. The private constructor casts slot 0 to the root
 * container and slots 1 to 7 to the other views, then marks the binding dirty and requests a
 * rebind. The layout has no variables or observed fields, so executeBindings only clears
 * dirtyFlags, and hasPendingBindings reports whether the flag is non-zero.
 */
package binding;

import androidx.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dormeren.smartms.scheduling.ui.view.CustomTextView;
import com.dormeren.smartms.scheduling.ui.view.SwitchDateView;
import com.dormeren.smartms.scheduling.ui.view.actionmenu.ActionMenuBar;
import com.dormeren.smartms.scheduling.ui.view.infobar.TopInfoBar;

public final class FragmentSchedulingBindingImpl extends SchedulingDailyBinding  {

    /**
     * Seven view ids, each mapped to one of slots 1 to 7.
     */
    public static final SparseIntArray viewIds = new SparseIntArray();

    public long dirtyFlags;

    static {
        viewIds.put(2131364793, 1);
        viewIds.put(2131364792, 2);
        viewIds.put(2131364788, 3);
        viewIds.put(2131364791, 4);
        viewIds.put(2131364790, 5);
        viewIds.put(2131364787, 6);
        viewIds.put(2131364789, 7);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public FragmentSchedulingBindingImpl(Object _bindingComponent, View _root, RelativeLayout container, ActionMenuBar actionMenuBar, CustomTextView titleText, ProgressBar progressBar, RecyclerView itemList, SwipeRefreshLayout swipeRefresh, SwitchDateView dateSwitcher, TopInfoBar topInfoBar) {
        super(_bindingComponent, _root, container, actionMenuBar, titleText, progressBar, itemList, swipeRefresh, dateSwitcher, topInfoBar);
    }

    /** The generated form: maps the layout's 8 binding slots from the inflated root. */
    public FragmentSchedulingBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, viewIds));
    }

    private FragmentSchedulingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots map as: 0 container, 6 action menu bar, 3 title, 7 progress bar, 5 item list, 4
        // swipe refresh, 2 date switcher, 1 top info bar.
        this((Object) bindingComponent, root, (RelativeLayout) bindings[0], (ActionMenuBar) bindings[6], (CustomTextView) bindings[3], (ProgressBar) bindings[7], (RecyclerView) bindings[5], (SwipeRefreshLayout) bindings[4], (SwitchDateView) bindings[2], (TopInfoBar) bindings[1]);
        // Set to -1 only until invalidateAll sets it to 1 and schedules executeBindings through
        // requestRebind.
        dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        // The pass just clears the flags under the lock, so hasPendingBindings turns false
        // afterwards.
        synchronized(this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }
}

/*
 * Binds a settings page with no variables. mapBindings fills a six-slot array from five ids, and
 * the private constructor passes three of those views to the parent and tags the root. The dirty
 * flag tracks only whether a rebind is pending; executeBindings clears it and updates no view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class SettingsPageBinding extends ButtonRowBinding {

    /**
     * The ids fill slots 1 to 5; the constructor takes slot 1 as the container, slot 5 as the
     * button and slot 3 as the text view.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.allSettingsContainer, 1);
        sViewsWithIds.put(R.id.versionContainer, 2);
        sViewsWithIds.put(R.id.versionTextView, 3);
        sViewsWithIds.put(R.id.logoutButton, 4);
        sViewsWithIds.put(R.id.privacyPopupButton, 5);
    }

    /**
     * Starts with every bit set; the constructor's invalidateAll resets it to 0x1, and
     * executeBindings sets it to 0.
     */
    public long mDirtyFlags = -1;

    public SettingsPageBinding(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    /**
     * The view in slot 0 must be a NestedScrollView for the cast to succeed. Clearing its tag
     * before setRootTag lets the root hold this binding, and invalidateAll then marks a pass as
     * pending.
     */
    private SettingsPageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (LinearLayout) bindings[1]
                , (Button) bindings[5]
                , (CustomFontTextView) bindings[3]);
        ((NestedScrollView) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}

/*
 * Concrete binding for the toolbar form views; it has no layout variables. Construction maps
 * eleven slots by tag and through viewIdIndex, passes six of them to the base class, clears the
 * root LinearLayout's tag, registers on root and marks itself dirty. Binding passes only clear
 * dirtyFlags.
 */
package app.databinding;

import com.dormeren.smartms.R;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class ToolbarFormBindingImpl extends ToolbarFormBinding
{
    /**
     * Starts at -1, is set to 1 by invalidateAll at the end of construction, and drops to 0 after
     * executeBindings.
     */
    public long dirtyFlags = -1L;

    @Override
    @SuppressWarnings("UnnecessaryLocalVariable")
    public void executeBindings()
    {
        synchronized (this) {
            this.dirtyFlags = 0;
        }

    }

    @Override
    @SuppressWarnings("UnnecessaryLocalVariable")
    public boolean hasPendingBindings()
    {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void invalidateAll()
    {
        synchronized (this) {
            dirtyFlags = 1;
        }

        requestRebind();
    }

    @Override
    public boolean onFieldChange(final int localFieldId, final Object object, final int fieldId)
    {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, final Object value)
    {

        // Returns true for any variable id, although nothing is stored.
        return true;
    }

    public static final SparseIntArray viewIdIndex;

    static {
        // Assigns slots 1 to 10 by id. The eleven slots requested in bindings keep index 10 in
        // range.
        viewIdIndex = new SparseIntArray();
        viewIdIndex.put(R.id.header, 1);
        viewIdIndex.put(R.id.scrollView, 2);
        viewIdIndex.put(2131363394, 3);
        viewIdIndex.put(R.id.filePickerCancelBtn, 4);
        viewIdIndex.put(R.id.optionLayout, 5);
        viewIdIndex.put(R.id.noneRadioButton, 6);
        viewIdIndex.put(R.id.filePickerCancelAllCheckBox, 7);
        viewIdIndex.put(R.id.filePickerCancelAllText, 8);
        viewIdIndex.put(R.id.filePickerCancelRetryBtn, 9);
        viewIdIndex.put(R.id.filePickerLoadingLabel, 10);
    }

    /**
     * Takes root before component and swaps them when forwarding to the private constructor.
     */
    public ToolbarFormBindingImpl( final @NonNull View root, final DataBindingComponent component) {
        this(component, root, bindings(component, root, viewIdIndex));
    }

    private ToolbarFormBindingImpl( final DataBindingComponent component, final @NonNull View root, final Object[] _bindings) {
        // Only slots 1, 2, 6, 7, 9 and 10 reach the base class. Each must hold the view type of
        // its cast, or construction throws ClassCastException.
        super(component, root, (Button) _bindings[9], (AppCompatCheckBox) _bindings[7], (Button) _bindings[10], (Toolbar) _bindings[1], (ScrollView) _bindings[2], (CustomFontTextView) _bindings[6]);

        ((LinearLayout) _bindings[0]).setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    private static Object[] bindings(final DataBindingComponent component, final @NonNull View root, final SparseIntArray viewsWithIds)
    {
        return ViewDataBinding.mapBindings(component, root,
            11,
            null,
            viewsWithIds);
    }

}

/*
 * Concrete binding for the switch settings views; it has no layout variables. The public
 * constructor maps twenty slots from the root by tag and through viewIdIndex, then casts chosen
 * slots into the base class fields. It clears the ScrollView's tag, registers itself on root and
 * marks itself dirty. Binding passes only clear dirtyFlags, and setVariable accepts any id without
 * storing anything.
 */
package app.databinding;

import com.dormeren.smartms.R;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.SwSwitch;
import com.dormeren.smartms.ui.view.customfont.CustomFontButton;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class SwitchSettingsBindingImpl extends SwitchSettingsBinding2
{

    /**
     * Takes root before component, the reverse of the private constructor, so the two arguments
     * are swapped when forwarded.
     */
    public SwitchSettingsBindingImpl( final @NonNull View root, final DataBindingComponent component) {
        this(component, root, bindings(component, root, viewIdIndex));
    }

    private SwitchSettingsBindingImpl( final DataBindingComponent component, final @NonNull View root, final Object[] _bindings) {
        // Each slot index here must hold the view type its parameter expects, or the cast throws
        // ClassCastException during construction. Slots for views not found in the layout stay
        // null and pass through the casts unchecked.
        super(component, root, (LinearLayout) _bindings[1], (SwSwitch) _bindings[2], (CustomFontButton) _bindings[13], (LinearLayout) _bindings[17], (LinearLayout) _bindings[15], (SwSwitch) _bindings[16], (CustomFontButton) _bindings[18], (LinearLayout) _bindings[3], (SwSwitch) _bindings[4], (LinearLayout) _bindings[12], (LinearLayout) _bindings[10], (SwSwitch) _bindings[11], (CustomFontButton) _bindings[8], (LinearLayout) _bindings[7], (LinearLayout) _bindings[5], (SwSwitch) _bindings[6], (CustomFontTextView) _bindings[19], (CustomFontTextView) _bindings[14], (CustomFontTextView) _bindings[9]);

        ((ScrollView) _bindings[0]).setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    private static Object[] bindings(final DataBindingComponent component, final @NonNull View root, final SparseIntArray viewsWithIds)
    {
        // Twenty slots cover indices 0 to 19, so viewIdIndex's largest index, 19, must stay below
        // this count.
        return ViewDataBinding.mapBindings(component, root,
            20,
            null,
            viewsWithIds);
    }

    /**
     * Starts at -1, but this initializer runs right after the super call and invalidateAll then
     * sets the field to 1. A constructed binding therefore holds 1 until executeBindings clears it
     * to 0.
     */
    public long dirtyFlags = -1L;

    public static final SparseIntArray viewIdIndex;

    static {
        viewIdIndex = new SparseIntArray();
        viewIdIndex.put(R.id.firstRow, 1);
        viewIdIndex.put(R.id.firstSwitch, 2);
        viewIdIndex.put(R.id.firstButton, 3);
        viewIdIndex.put(R.id.fourthRow, 4);
        viewIdIndex.put(R.id.fourthSwitch, 5);
        viewIdIndex.put(R.id.eighthRow, 6);
        viewIdIndex.put(R.id.seventhRow, 7);
        viewIdIndex.put(R.id.fifthRow, 8);
        viewIdIndex.put(R.id.fifthSwitch, 9);
        viewIdIndex.put(R.id.thirdRow, 10);
        viewIdIndex.put(R.id.thirdSwitch, 11);
        viewIdIndex.put(R.id.eighthSwitch, 12);
        viewIdIndex.put(R.id.secondRow, 13);
        viewIdIndex.put(R.id.firstActionButton, 14);
        viewIdIndex.put(R.id.secondSwitch, 15);
        viewIdIndex.put(R.id.secondActionButton, 16);
        viewIdIndex.put(R.id.sixthRow, 17);
        viewIdIndex.put(R.id.sixthSwitch, 18);
        viewIdIndex.put(R.id.summaryText, 19);
    }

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

        // Returns true for any variable id, so callers see every variable as accepted even though
        // this binding keeps none.
        return true;
    }

}

/*
 * Binds a checkable row layout that has no layout variables: it finds three views by id and hands
 * them to the base class. Construction maps the views, clears the tag of slot 0, registers the
 * binding on the root and marks it dirty. executeBindings then only clears the dirty flag, because
 * there is nothing to write into the views.
 */
package app.databinding;

import com.dormeren.smartms.R;
import androidx.databinding.DataBindingComponent;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

public final class CheckableImageBinding extends AbstractCheckableRowBinding
{
    /**
     * Gives each view id the slot it fills in the array from mapBindings. Slots 1 to 3 must match
     * the casts in the private constructor.
     */
    public static final SparseIntArray idToIndexMap = new SparseIntArray();

    /**
     * The only dirty marker: invalidateAll sets it to 1 and executeBindings resets it to 0.
     * hasPendingBindings reports only whether it is nonzero.
     */
    public long dirtyFlags2;

    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public void executeBindings()
    {
        synchronized (this) {
            dirtyFlags2 = 0;

        }

    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public boolean hasPendingBindings()
    {
        synchronized (this) {
            if (dirtyFlags2 != 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void invalidateAll()
    {
        synchronized (this) {
            dirtyFlags2 = 1;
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
        return true;
    }

    public CheckableImageBinding( final Object component, final @NonNull View root, final AppCompatImageView icon, final CheckBox selectBox, final AppCompatImageView actionIcon) {
        super(component, root, icon, selectBox, actionIcon);

    }


    public CheckableImageBinding(DataBindingComponent component, View root) {

        // Four slots: slot 0 holds the view whose tag is cleared below, and slots 1 to 3 come from
        // idToIndexMap.
        this(component, root, mapBindings(component, root, 4, null, idToIndexMap));

    }


    private CheckableImageBinding(DataBindingComponent component, View root, Object[] bindings) {

        this(component, root, (AppCompatImageView) bindings[1], (CheckBox) bindings[2], (AppCompatImageView) bindings[3]);

        ((View) bindings[0]).setTag(null);

        setRootTag(root);

        invalidateAll();

    }

    static {
        idToIndexMap.put(R.id.icon, 1);
        idToIndexMap.put(R.id.selectBox, 2);
        idToIndexMap.put(R.id.actionIcon, 3);
    }

}

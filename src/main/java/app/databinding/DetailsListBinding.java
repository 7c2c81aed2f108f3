/*
 * Binds a details list layout that has no layout variables and keeps only its root-level content
 * view. The public constructor maps seventeen slots and passes slot 0 to the base class as the
 * content view. It then clears that view's tag, registers the binding on root and marks it dirty.
 * The other views located through viewIdIndex are mapped but stored in no field, and binding
 * passes only reset dirtyFlags.
 */
package app.databinding;

import com.dormeren.smartms.R;
import androidx.databinding.DataBindingComponent;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;

public final class DetailsListBinding extends SingleViewBaseBinding
{

    public DetailsListBinding( final Object component, final @NonNull View root, final View contentView) {
        super(component, root, contentView);
    }


    public DetailsListBinding(DataBindingComponent component, View root) {

        // viewIdIndex is filled by the static block below, which runs at class initialization. It
        // is therefore populated before this constructor reads it, even though it is declared
        // later in the file.
        this(component, root, mapBindings(component, root, 17, null, viewIdIndex));

    }


    private DetailsListBinding(DataBindingComponent component, View root, Object[] bindings) {

        this(component, root, (View) bindings[0]);

        ((View) bindings[0]).setTag(null);

        setRootTag(root);

        invalidateAll();

    }

    public long dirtyFlags;

    /**
     * Assigns slots 1 to 16 by view id. The slot count of 17 passed to mapBindings must stay above
     * the largest index used here.
     */
    public static final SparseIntArray viewIdIndex;

    static {
        viewIdIndex = new SparseIntArray();
        viewIdIndex.put(R.id.itemTitle, 1);
        viewIdIndex.put(R.id.deliveryMethod, 2);
        viewIdIndex.put(R.id.district, 3);
        viewIdIndex.put(R.id.address, 4);
        viewIdIndex.put(R.id.website, 5);
        viewIdIndex.put(R.id.itemName, 6);
        viewIdIndex.put(R.id.userFacilityNotificationRow, 7);
        viewIdIndex.put(R.id.userFacilityNotificationRowName, 8);
        viewIdIndex.put(R.id.delete, 9);
        viewIdIndex.put(R.id.userFacilityNotificationRowStartDate, 10);
        viewIdIndex.put(R.id.itemNumber, 11);
        viewIdIndex.put(R.id.userFacilityNotificationRowSelect, 12);
        viewIdIndex.put(R.id.email, 13);
        viewIdIndex.put(R.id.userFacilityNotificationRowImg, 14);
        viewIdIndex.put(R.id.itemNumberCpy, 15);
        viewIdIndex.put(R.id.userFacilityNotificationRowIcon, 16);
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

        return true;
    }

}

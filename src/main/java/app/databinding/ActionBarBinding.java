/*
 * Concrete binding for a header with a title and two dividers. The public constructor maps the
 * inflated root into a six-slot array, hands slots 1 to 3 to the TitleDividerBinding constructor
 * as the title text and the two dividers, and then forces an initial rebind. It has no variables
 * and no observed fields, so its binding cycle tracks only a single dirty bit.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class ActionBarBinding
extends TitleDividerBinding {
    /**
     * Maps view resource ids to binding-array slots 1 to 5.
     */
    public static final SparseIntArray viewIds;
    /**
     * Bit 1 is set by invalidateAll and cleared by executeBindings; no other bit is used.
     */
    public long dirtyFlags;

    static {
        SparseIntArray sparseIntArray;
        viewIds = sparseIntArray = new SparseIntArray();
        sparseIntArray.put(2131363616, 1);
        sparseIntArray.put(2131363617, 2);
        sparseIntArray.put(2131364161, 3);
        sparseIntArray.put(2131363615, 4);
        sparseIntArray.put(2131364162, 5);
    }

    public ActionBarBinding(Object object, View root, CustomFontTextView titleView, View firstDivider, View secondDivider) {
        super(object, root, titleView, firstDivider, secondDivider);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
            return;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            long l = this.dirtyFlags;
            return l != 0L;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int n, Object object, int n2) {
        return false;
    }

    @Override
    public final boolean setVariable(int n, Object object) {
        // Reports every variable id as handled while storing nothing.
        return true;
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated message_service_view.
    public ActionBarBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, null));
    }

    private ActionBarBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (CustomFontTextView) bindings[1], (View) bindings[2], (View) bindings[3]);
        // Clears any tag the root carried, then setRootTag stores this binding on it;
        // invalidateAll marks it dirty and requests the first rebind.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}

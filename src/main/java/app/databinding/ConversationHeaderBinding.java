/*
 * Binds a row with two icons, two panels, an avatar, two text views and a status icon, and has no
 * variables or observed fields. The whole work is mapping the views once; executeBindings only
 * clears the single dirty bit that invalidateAll sets.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class ConversationHeaderBinding extends ContactRowBinding3 {

	/**
	 * The static block pairs nine view ids with slot indices 1 to 9.
	 */
	public static final SparseIntArray viewIdToIndex = new SparseIntArray();

	/**
	 * Holds only bit 1, set by invalidateAll; hasPendingBindings reports true until
	 * executeBindings clears it.
	 */
	public long dirtyFlags;
	public ConversationHeaderBinding(
			Object bindingClass, View view,
			AppCompatImageView leftIcon,
			RelativeLayout start,
			RelativeLayout end,
			BezelImageView avatar,
			CustomFontTextView contactDisplayName,
			CustomFontTextView contactDisplayNumber,
			AppCompatImageView rightIcon,
			AppCompatImageView statusIcon) {
		super(bindingClass, view, leftIcon, start, end, avatar, contactDisplayName, contactDisplayNumber, rightIcon, statusIcon);
	}

	@Override
	public final void executeBindings() {
		synchronized (this) {
			// No view depends on a variable, so a pass only resets the flag and never touches a
			// view.
			dirtyFlags = 0x0L;
		}

		return;
	}

	@Override
	public final boolean hasPendingBindings() {
		synchronized (this) {
			if (dirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final void invalidateAll() {
		synchronized (this) {
			// Assigns rather than ORs, so repeated calls leave the same single pending bit.
			dirtyFlags = 0x1L;
		}
		requestRebind();
	}

	@Override
	public final boolean onFieldChange(int localFieldId, Object ref, int bit) {
		return false;
	}

	@Override
	public final boolean setVariable(int variableId, Object object) {
		return true;
	}

	static {
		viewIdToIndex.put(2131362466, 1);
		viewIdToIndex.put(2131363164, 2);
		viewIdToIndex.put(2131362465, 3);
		viewIdToIndex.put(2131364535, 4);
		viewIdToIndex.put(2131362595, 5);
		viewIdToIndex.put(2131362596, 6);
		viewIdToIndex.put(2131362603, 7);
		viewIdToIndex.put(2131362599, 8);
		viewIdToIndex.put(2131362602, 9);
	}

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated contact_group_item.
    public ConversationHeaderBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, null));
    }

    private ConversationHeaderBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 1 to 8 are cast in the order the superclass constructor takes its views; slot 0,
        // the root, is not kept as a field.
        this(bindingComponent, root, (AppCompatImageView) bindings[1], (RelativeLayout) bindings[2], (RelativeLayout) bindings[3], (BezelImageView) bindings[4], (CustomFontTextView) bindings[5], (CustomFontTextView) bindings[6], (AppCompatImageView) bindings[7], (AppCompatImageView) bindings[8]);
        // The root's tag is cleared before setRootTag records this binding on it.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}

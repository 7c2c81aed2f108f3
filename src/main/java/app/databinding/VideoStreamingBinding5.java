/*
 * Binds a layout whose root LinearLayout holds a toolbar, an optional dialer layout and an
 * included header bar, and has no variables of its own. Every pass, invalidation, pending check
 * and lifecycle owner is forwarded to the header bar's binding, so the two always refresh
 * together.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import ui.text.widget.DialerLayoutBinding;

public final class VideoStreamingBinding5 extends ToolbarBinding {
	
	/**
	 * Slot 0, the root, includes one named layout into slot 2, which mapBindings fills with that
	 * layout's binding.
	 */
	public static final ViewDataBinding.IncludedLayouts includedLayouts = new ViewDataBinding.IncludedLayouts(4);
	public static final SparseIntArray viewIdToIndex;
	
	static {
		includedLayouts.setIncludes(0, new String[]{"video_streaming_header_bar_view"}, new int[]{2}, new int[]{2131558965});
		viewIdToIndex = new SparseIntArray();
		// Views with these ids land in slots 1 and 3, which the constructor reads as the dialer
		// layout and the toolbar.
		viewIdToIndex.put(2131362291, 1);
		viewIdToIndex.put(2131361936, 3);
	}

	public long mDirtyFlags = -1L;
	public final VideoStreamingHeaderBinding headerBarBinding;

	public VideoStreamingBinding5(View root, DataBindingComponent bindingComponent) {
		this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 4, includedLayouts, viewIdToIndex));
	}

	private VideoStreamingBinding5(View root, DataBindingComponent bindingComponent, Object[] bindings) {
		// When slot 1 is empty, the dialer binding passed up is null instead of a bind call on a
		// missing view.
		super(bindingComponent, root, (Toolbar) bindings[3], bindings[1] != null ? DialerLayoutBinding.bind((View) bindings[1]) : null);
		this.headerBarBinding = (VideoStreamingHeaderBinding) bindings[2];
		// Registers the header bar as a child binding of this one.
		setContainedBinding(this.headerBarBinding);

		((LinearLayout) bindings[0]).setTag(null);

		setRootTag(root);
		invalidateAll();
	}

	@Override
	public final void executeBindings() {
		synchronized (this) {
			mDirtyFlags = 0L;
		}
		// Clears its own flag, then runs any pending pass of the header bar.
		executeBindingsOn(this.headerBarBinding);
	}

	@Override
	public final boolean hasPendingBindings() {
		synchronized (this) {
			if (this.mDirtyFlags != 0) {
				return true;
			}
		}
		// Reports pending work when either this binding or the header bar has some.
		if (!this.headerBarBinding.hasPendingBindings()) {
			return false;
		}
		return true;
	}

	@Override
	public final void invalidateAll() {
		synchronized (this) {
			this.mDirtyFlags = 1;
		}
		// Invalidates the header bar too, so the next pass rebinds both.
		this.headerBarBinding.invalidateAll();
		requestRebind();
	}

	@Override
	public final void setLifecycleOwner(LifecycleOwner aLifecycleOwner) {
		super.setLifecycleOwner(aLifecycleOwner);
		// The header bar gets the same lifecycle owner, so its observers follow this binding's
		// lifecycle.
		this.headerBarBinding.setLifecycleOwner(aLifecycleOwner);
	}

	@Override
	public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	public final boolean setVariable(int variableId, Object object) {
		return true;
	}
}

/*
 * Binds a layout with a toolbar, a container bound through DialerLayoutBinding, and an included
 * header bar that has its own binding. Construction maps four slots and hands the toolbar and the
 * container binding to the base class. It keeps the header binding in headerBar and registers it
 * as a contained binding. Each pass, pending check, invalidation and lifecycle owner change is
 * forwarded to headerBar after this binding's own step.
 */
package app.databinding;

import com.dormeren.smartms.R;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import ui.text.widget.DialerLayoutBinding;

public final class VideoStreamingBinding6 extends ToolbarBinding
{

    public long dirtyFlags = -1L;

    public VideoStreamingBinding6( final @NonNull View root, final DataBindingComponent component) {
        this(component, root, bindings(component, root, includedLayouts, viewIdIndex));
    }

    private VideoStreamingBinding6( final DataBindingComponent component, final @NonNull View root, final Object[] _bindings) {
        // Slot 1 is bound with DialerLayoutBinding only when the container view was found.
        // Otherwise the base receives null for it.
        super(component, root, (Toolbar) _bindings[3], _bindings[1] != null ? DialerLayoutBinding.bind((View) _bindings[1]) : null);

        this.headerBar = (VideoStreamingHeaderBinding) _bindings[2];
        // Registers headerBar as a child of this binding, so the library routes its rebind
        // requests through this one.
        setContainedBinding(this.headerBar);
        ((LinearLayout) _bindings[0]).setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    private static Object[] bindings(final DataBindingComponent component, final @NonNull View root, final IncludedLayouts includes, final SparseIntArray viewsWithIds)
    {
        return ViewDataBinding.mapBindings(component, root,
            4,
            includes,
            viewsWithIds);
    }

    public final VideoStreamingHeaderBinding headerBar;

    public static final IncludedLayouts includedLayouts;
    public static final SparseIntArray viewIdIndex;

    static {
        includedLayouts = new IncludedLayouts(4);
        // Index 0 is the view that holds the include. The included layout is bound into slot 2 as
        // a separate binding object rather than as a plain view.
        includedLayouts.setIncludes(0,
            new String[] {"video_streaming_header_bar_view"},
            new int[] {2},
            new int[] {R.layout.video_streaming_header_bar_view});
        viewIdIndex = new SparseIntArray();
        viewIdIndex.put(R.id.headerBarContainer, 1);
        viewIdIndex.put(R.id.toolbar, 3);
    }

    @Override
    @SuppressWarnings("UnnecessaryLocalVariable")
    public void executeBindings()
    {
        synchronized (this) {
            this.dirtyFlags = 0;
        }

        executeBindingsOn(headerBar);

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

        // headerBar is used without a null check here and in the other overrides, so the layout
        // must contain the include.
        if (headerBar.hasPendingBindings()) {
            return true;
        }

        return false;
    }

    @Override
    public void invalidateAll()
    {
        synchronized (this) {
            dirtyFlags = 1;
        }

        headerBar.invalidateAll();

        requestRebind();
    }

    @Override
    public boolean onFieldChange(final int localFieldId, final Object object, final int fieldId)
    {
        return false;
    }

    @Override
    public void setLifecycleOwner(final LifecycleOwner owner)
    {
        super.setLifecycleOwner(owner);

        headerBar.setLifecycleOwner(owner);

    }

    @Override
    public boolean setVariable(int variableId, final Object value)
    {

        return true;
    }

}

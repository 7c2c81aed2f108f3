/*
 * Holds a toolbar, a frame container and an included header binding as public final fields for
 * subclasses that map them from a layout.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarFrameBinding extends ViewDataBinding {

    public static final int NONE;
    public final VideoStreamingHeaderBinding includeBar;
    public final Toolbar toolbar;
    public final FrameLayout container;

    static {
        NONE = 0;
    }

    public ToolbarFrameBinding(View root, FrameLayout container, Toolbar toolbar, Object bindingComponent,
        VideoStreamingHeaderBinding includeBar) {
        // One local field slot is reserved for an observed object, unlike the sibling base
        // classes, which pass 0.
        super(bindingComponent, root, 1);
        this.includeBar = includeBar;
        this.toolbar = toolbar;
        this.container = container;
    }
}

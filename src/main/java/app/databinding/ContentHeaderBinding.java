/*
 * Abstract data-binding base whose only view field is an included BaseSelectContactBinding header,
 * with one observable-registration slot reserved for subclasses.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ContentHeaderBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE;
    public final BaseSelectContactBinding header;

    static {
        DEFAULT_VALUE = 0;
    }

    public ContentHeaderBinding(Object _bindingComponent, View _root,
        BaseSelectContactBinding header) {
        super(_bindingComponent, _root, 1);
        this.header = header;
    }
}

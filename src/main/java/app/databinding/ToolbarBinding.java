/*
 * Abstract binding for a dialer screen that holds its Toolbar and the binding of an included
 * layout. The static inflate builds it from the activity_dialer_kt layout, with no parent and
 * without attaching it.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import ui.text.widget.DialerLayoutBinding;

public abstract class ToolbarBinding extends ViewDataBinding {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }
    // views
    @NonNull
    public final Toolbar toolbar;
    @Nullable
    public final DialerLayoutBinding includedBinding;

    public ToolbarBinding(Object bindingComponent, @NonNull View root
        , @NonNull Toolbar toolbar
        , @NonNull DialerLayoutBinding includedBinding
        ) {
        // 0 observable fields are tracked, so this binding registers no field listeners.
        super(bindingComponent, root, 0);
        this.toolbar = toolbar;
        this.includedBinding = includedBinding;
    }

    public static ToolbarBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // With a null root and attachToRoot false, the returned root view is not added to any
        // parent, and no parent layout params are applied.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.activity_dialer_kt, null,
                false, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}

/*
 * Declares the binding for the custom_send_button layout: a toggle button inside a container, plus
 * two ObservableBoolean variables whose abstract setters a subclass provides.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

public abstract class ToggleBarBinding extends ViewDataBinding {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageButton toggleButton;
    @NonNull
    public final android.widget.LinearLayout container;

    /**
     * Filled only by a subclass through the setters below; their annotations allow null.
     */
    public ObservableBoolean mIsEnabled;
    public ObservableBoolean mIsVisible;

    public ToggleBarBinding(Object _bindingComponent, View _root,
                               androidx.appcompat.widget.AppCompatImageButton toggleButton, android.widget.LinearLayout container) {
        // Reserves two observable-field slots; this class declares two ObservableBoolean
        // variables.
        super(_bindingComponent, _root, 2);
        this.toggleButton = toggleButton;
        this.container = container;
    }


    public abstract void setIsEnabled(@Nullable ObservableBoolean isEnabled);

    public abstract void setIsVisible(@Nullable ObservableBoolean isVisible);

    /** Inflates layout custom_send_button, which DataBinderMapperImpl binds to this class's implementation. */
    @androidx.annotation.NonNull
    public static ToggleBarBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // The generic result is cast to ToggleBarBinding on return, so a different binding class
        // for this layout would throw ClassCastException here.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.custom_send_button, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}

/*
 * Abstract holder for a form layout with two autocomplete text fields, each paired with a
 * TextInputLayout, plus a spinner, a linear container and the root ConstraintLayout. Subclasses
 * implement setExpanded, which receives an ObservableBoolean. The superclass is told to track one
 * observable local field.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.dormeren.smartms.ui.view.customfont.CustomFontAutoCompleteTextView;

public abstract class FormBinding extends ViewDataBinding {

    @NonNull
    public final CustomFontAutoCompleteTextView autoCompleteText;
    @NonNull
    public final TextInputLayout textInputLayout;
    @NonNull
    public final Spinner spinner;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final CustomFontAutoCompleteTextView secondAutoCompleteText;
    @NonNull
    public final TextInputLayout secondTextInputLayout;
    @NonNull
    public final ConstraintLayout rootLayout;
    /**
     * Left null by this constructor.
     */
    public ObservableBoolean expanded;

    public FormBinding(
            @Nullable Object bindingComponent,
            View root,
            ConstraintLayout rootLayout,
            CustomFontAutoCompleteTextView autoCompleteText,
            TextInputLayout textInputLayout,
            Spinner spinner,
            LinearLayout container,
            CustomFontAutoCompleteTextView secondAutoCompleteText,
            TextInputLayout secondTextInputLayout
    ) {
        // The third argument, 1, is the number of observable local fields that ViewDataBinding
        // tracks for this binding.
        super(bindingComponent, root, 1);
        this.rootLayout = rootLayout;
        this.autoCompleteText = autoCompleteText;
        this.textInputLayout = textInputLayout;
        this.spinner = spinner;
        this.container = container;
        this.secondAutoCompleteText = secondAutoCompleteText;
        this.secondTextInputLayout = secondTextInputLayout;
    }

    public abstract void setExpanded(@Nullable ObservableBoolean expanded);
}

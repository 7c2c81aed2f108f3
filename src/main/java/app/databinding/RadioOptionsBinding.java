/*
 * Abstract binding for three label and radio button pairs, stored in first, second and third
 * order. It has no variables and no observable local fields. inflate builds the layout with the
 * default binding component.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class RadioOptionsBinding extends ViewDataBinding {
    public static final int RESERVED;

    @NonNull
    public final CustomFontTextView firstLabel;

    @NonNull
    public final AppCompatRadioButton firstRadio;

    @NonNull
    public final CustomFontTextView secondLabel;

    @NonNull
    public final AppCompatRadioButton secondRadio;

    @NonNull
    public final CustomFontTextView thirdLabel;

    @NonNull
    public final AppCompatRadioButton thirdRadio;

    static {
        RESERVED = 0;
    }

    public RadioOptionsBinding(Object _bindingComponent, View _root,
                               CustomFontTextView firstLabel, AppCompatRadioButton firstRadio,
                               CustomFontTextView secondLabel, AppCompatRadioButton secondRadio,
                               CustomFontTextView thirdLabel, AppCompatRadioButton thirdRadio) {
        // Zero observable local fields, so only invalidateAll can mark this binding dirty.
        super(_bindingComponent, _root, 0);
        this.firstLabel = firstLabel;
        this.firstRadio = firstRadio;
        this.secondLabel = secondLabel;
        this.secondRadio = secondRadio;
        this.thirdLabel = thirdLabel;
        this.thirdRadio = thirdRadio;
    }

    /** Inflates layout fragment_auto_response_option_kt, which DataBinderMapperImpl binds to this class's implementation. */
    @androidx.annotation.NonNull
    public static RadioOptionsBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // With a null root, the view gets no parent layout params. With attachToRoot false, the
        // caller adds it to a parent.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.fragment_auto_response_option_kt, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}

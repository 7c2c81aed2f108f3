/*
 * Holds typed references to the views of a settings layout, a title, a button, a description and
 * two switches, and inflates that layout with the data binding library's default component. The
 * parent is told there are no observable fields, and the constructor sets each reference once.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.SwSwitch;
import com.dormeren.smartms.ui.view.customfont.CustomFontButton;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class SwitchSettingsBinding extends ViewDataBinding {

    /**
     * Zero, assigned in the static block and not read in this class.
     */
    public static final int DEFAULT_VALUE;

    @NonNull
    public final CustomFontButton actionButton;
    @NonNull
    public final CustomFontTextView descriptionText;
    @NonNull
    public final SwSwitch primarySwitch;
    @NonNull
    public final SwSwitch secondarySwitch;
    @NonNull
    public final CustomFontTextView titleText;

    static {
        DEFAULT_VALUE = 0;
    }

    public SwitchSettingsBinding(Object _bindingComponent, View _root
            , CustomFontTextView titleText
            , CustomFontButton actionButton
            , CustomFontTextView descriptionText
            , SwSwitch primarySwitch
            , SwSwitch secondarySwitch
    ) {
        super(_bindingComponent, _root, 0);
        this.titleText = titleText;
        this.actionButton = actionButton;
        this.descriptionText = descriptionText;
        this.primarySwitch = primarySwitch;
        this.secondarySwitch = secondarySwitch;
    }

    /**
     * When attachToRoot is true the inflated view is added to root. With a null root nothing is
     * attached and no parent layout params are applied.
     */
    @NonNull
    public static SwitchSettingsBinding inflate(@NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.fragment_settings_lone_worker, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}

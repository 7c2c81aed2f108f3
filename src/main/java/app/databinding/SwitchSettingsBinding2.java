/*
 * Declares the views of the fragment_settings_auto_answer layout for data binding: rows, switches,
 * buttons and three text views, all final and @NonNull. The constructor only stores the views it
 * is given. inflate builds a binding for that layout through the data binding library with its
 * default component, and a concrete subclass supplies the binding pass.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.SwSwitch;
import com.dormeren.smartms.ui.view.customfont.CustomFontButton;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class SwitchSettingsBinding2 extends ViewDataBinding
{
    public static final int bindingFlags = (((0)));

    @NonNull
    public final LinearLayout firstRow;

    @NonNull
    public final SwSwitch firstSwitch;

    @NonNull
    public final CustomFontButton firstButton;

    @NonNull
    public final LinearLayout secondRow;

    @NonNull
    public final LinearLayout thirdRow;

    @NonNull
    public final SwSwitch secondSwitch;

    @NonNull
    public final CustomFontButton secondButton;

    @NonNull
    public final LinearLayout fourthRow;

    @NonNull
    public final SwSwitch thirdSwitch;

    @NonNull
    public final LinearLayout fifthRow;

    @NonNull
    public final LinearLayout sixthRow;

    @NonNull
    public final SwSwitch fourthSwitch;

    @NonNull
    public final CustomFontButton thirdButton;

    @NonNull
    public final LinearLayout seventhRow;

    @NonNull
    public final LinearLayout eighthRow;

    @NonNull
    public final SwSwitch fifthSwitch;

    @NonNull
    public final CustomFontTextView titleText;

    @NonNull
    public final CustomFontTextView summaryText;

    @NonNull
    public final CustomFontTextView valueText;


    public SwitchSettingsBinding2( final Object component, final @NonNull View root, final LinearLayout first, final SwSwitch firstSwitch, final CustomFontButton firstButton, final LinearLayout second, final LinearLayout third, final SwSwitch secondSwitch, final CustomFontButton secondButton, final LinearLayout fourth, final SwSwitch thirdSwitch, final LinearLayout fifth, final LinearLayout sixth, final SwSwitch fourthSwitch, final CustomFontButton thirdButton, final LinearLayout seventh, final LinearLayout eighth, final SwSwitch fifthSwitch, final CustomFontTextView titleText, final CustomFontTextView summaryText, final CustomFontTextView valueText) {
        // Zero observable local fields, so the base keeps no property change listeners for this
        // binding.
        super(component, root, 0);

        // The parameters named first to eighth feed the fields firstRow to eighthRow, while the
        // switch and button parameters keep their own names. Because many parameters share the
        // LinearLayout type, argument order rather than naming decides which view lands in which
        // field, and a swap still compiles.
        this.firstRow = first;
        this.firstSwitch = firstSwitch;
        this.firstButton = firstButton;
        this.secondRow = second;
        this.thirdRow = third;
        this.secondSwitch = secondSwitch;
        this.secondButton = secondButton;
        this.fourthRow = fourth;
        this.thirdSwitch = thirdSwitch;
        this.fifthRow = fifth;
        this.sixthRow = sixth;
        this.fourthSwitch = fourthSwitch;
        this.thirdButton = thirdButton;
        this.seventhRow = seventh;
        this.eighthRow = eighth;
        this.fifthSwitch = fifthSwitch;
        this.titleText = titleText;
        this.summaryText = summaryText;
        this.valueText = valueText;

    }

    @NonNull
    public static SwitchSettingsBinding2 inflate(@NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // inflateInternal inflates the layout, adds it to root when attachToRoot is true, and
        // returns the binding the library creates for that layout, cast to this type. root may be
        // null, and then no parent layout parameters are applied to the inflated view.
        return ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.fragment_settings_auto_answer, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }


}

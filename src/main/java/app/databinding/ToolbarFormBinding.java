/*
 * Declares the views of a toolbar form for data binding: two buttons, a checkbox, a toolbar, a
 * scroll view and a message text, with no layout variables. The constructor stores the views as
 * given and tells the base to track no observable fields, leaving mapping and binding to a
 * subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class ToolbarFormBinding extends ViewDataBinding
{
    public static final int bindingFlags = (((0)));

    @NonNull
    public final Button primaryButton;

    @NonNull
    public final AppCompatCheckBox optionCheckBox;

    @NonNull
    public final Button secondaryButton;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final CustomFontTextView messageText;


    public ToolbarFormBinding( final Object component, final @NonNull View root, final Button primaryButton, final AppCompatCheckBox optionCheckBox, final Button secondaryButton, final Toolbar toolbar, final ScrollView scrollView, final CustomFontTextView messageText) {
        super(component, root, 0);

        // primaryButton and secondaryButton share the Button type, so swapping them at the call
        // site still compiles.
        this.primaryButton = primaryButton;
        this.optionCheckBox = optionCheckBox;
        this.secondaryButton = secondaryButton;
        this.toolbar = toolbar;
        this.scrollView = scrollView;
        this.messageText = messageText;

    }


}

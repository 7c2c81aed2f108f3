/*
 * Abstract binding that holds the row's container, action button and title text views, with no
 * variables and no observed fields.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class ButtonRowBinding
extends ViewDataBinding {
    public static final int DEFAULT_ID;
    public final LinearLayout root;
    public final Button actionButton;
    public final CustomFontTextView titleText;

    static {
        DEFAULT_ID = 0;
    }

    public ButtonRowBinding(Object object, View view, LinearLayout root, Button actionButton, CustomFontTextView titleText) {
        // The third argument, 0, tells ViewDataBinding that this binding tracks no observable
        // fields.
        super(object, view, 0);
        this.root = root;
        this.actionButton = actionButton;
        this.titleText = titleText;
    }
}

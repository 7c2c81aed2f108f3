/*
 * Abstract binding exposing one CustomFontTextView to subclasses such as ErrorTextBinding; the
 * zero passed to super means no observable local fields.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class TitleBinding extends ViewDataBinding {

    public static final int sDefaultFlag;
    public final CustomFontTextView titleView;

    static {
        sDefaultFlag = 0;
    }

    public TitleBinding(Object component, View root, CustomFontTextView titleView) {
        super(component, root, 0);
        this.titleView = titleView;
    }
}

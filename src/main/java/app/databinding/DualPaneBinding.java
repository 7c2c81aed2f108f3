/*
 * Abstract binding that keeps two RelativeLayout panes from one layout, first and second in
 * constructor order, with no variables and no observed fields.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

public abstract class DualPaneBinding
extends ViewDataBinding {
    public static final int DEFAULT_ID;
    public final RelativeLayout firstPane;
    public final RelativeLayout secondPane;

    static {
        DEFAULT_ID = 0;
    }

    public DualPaneBinding(Object object, View root, RelativeLayout relativeLayout, RelativeLayout relativeLayout2) {
        super(object, root, 0);
        this.firstPane = relativeLayout;
        this.secondPane = relativeLayout2;
    }
}

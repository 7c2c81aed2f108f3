/*
 * Records a view together with its context and the window manager fetched through
 * getSystemService("window"). With a null view, context and windowManager stay null.
 */
package ui.view;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public final class ViewWindowHelper {

    public Context context;
    public WindowManager windowManager;
    public final View view;

    public ViewWindowHelper(final View view) {
        new ScrollChangedListener(this, 0);
        if (view != null) {
            Context context = view.getContext();
            this.context = context;
            this.windowManager = (WindowManager) context.getSystemService("window");
        }
        this.view = view;
        // These second checks act only when the first attempt left a field null while the view
        // exists.
        if (this.context == null && view != null) {
            this.context = view.getContext();
        }
        if (this.windowManager == null && view != null) {
            this.windowManager = (WindowManager) this.context.getSystemService("window");
        }
    }
}

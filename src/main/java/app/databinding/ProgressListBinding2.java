/*
 * Abstract holder for a RecyclerView, a ProgressBar and a RelativeLayout that a subclass passes in
 * after inflation; the constructor only stores them.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

abstract public class ProgressListBinding2 extends ViewDataBinding {
    public static final int DEFAULT_VALUE;
    public final RecyclerView listView;
    public final ProgressBar progressBar;
    public final RelativeLayout rootLayout;

    static {
        DEFAULT_VALUE = 0;
    }

    public ProgressListBinding2(Object _bindingComponent, View _root
            , RecyclerView listView, ProgressBar progressBar, RelativeLayout rootLayout) {
        // Zero local observable fields, so no change callbacks are tracked.
        super(_bindingComponent, _root, 0);
        this.listView = listView;
        this.progressBar = progressBar;
        this.rootLayout = rootLayout;
    }
}

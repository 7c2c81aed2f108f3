/*
 * Abstract binding holder for a layout with a single SchedulingDailyView, exposed as a final
 * field. It declares zero observable fields, and BINDING_FLAGS is a public constant 0.
 */
package binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.scheduling.ui.view.SchedulingDailyView;

public abstract class ViewSchedulingDailyBinding extends ViewDataBinding {

    public static final int BINDING_FLAGS = 0;

    public final SchedulingDailyView schedulingDailyView;

    public ViewSchedulingDailyBinding(Object _bindingComponent, View _root, SchedulingDailyView schedulingDailyView) {
        super(_bindingComponent, _root, 0);
        this.schedulingDailyView = schedulingDailyView;
    }
}

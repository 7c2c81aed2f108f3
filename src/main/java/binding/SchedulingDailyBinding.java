package binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dormeren.smartms.scheduling.ui.view.CustomTextView;
import com.dormeren.smartms.scheduling.ui.view.SwitchDateView;
import com.dormeren.smartms.scheduling.ui.view.actionmenu.ActionMenuBar;
import com.dormeren.smartms.scheduling.ui.view.infobar.TopInfoBar;

/**
 * Binding of the daily service order screen that SchedulingDailyView shows; FragmentSchedulingBindingImpl
 * builds it with the views in this constructor's order.
 */
public abstract class SchedulingDailyBinding extends ViewDataBinding {

    public final RelativeLayout container;

    public final ActionMenuBar actionMenu;

    public final CustomTextView emptyView;

    public final ProgressBar loadingView;

    public final RecyclerView recyclerView;

    public final SwipeRefreshLayout swipeContainer;

    public final SwitchDateView dateSwitcher;

    public final TopInfoBar topBar;

    public SchedulingDailyBinding(Object _bindingComponent, View _root, RelativeLayout container, ActionMenuBar actionMenu, CustomTextView emptyView, ProgressBar loadingView, RecyclerView recyclerView, SwipeRefreshLayout swipeContainer, SwitchDateView dateSwitcher, TopInfoBar topBar) {
        super(_bindingComponent, _root, 0);
        this.container = container;
        this.actionMenu = actionMenu;
        this.emptyView = emptyView;
        this.loadingView = loadingView;
        this.recyclerView = recyclerView;
        this.swipeContainer = swipeContainer;
        this.dateSwitcher = dateSwitcher;
        this.topBar = topBar;
    }
}

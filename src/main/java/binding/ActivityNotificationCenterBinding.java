/*
 * Abstract data-binding holder for the notification center screen. It exposes the list,
 * empty-state text, toolbar, title and container as final fields set once, so screen code reaches
 * them directly. It passes zero observable fields to ViewDataBinding because the layout observes
 * nothing.
 */
package binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ActivityNotificationCenterBinding extends ViewDataBinding {

    public final RecyclerView notificationList;

    public final TextView emptyText;

    public final Toolbar toolbar;

    public final TextView titleText;

    public final LinearLayout container;

    public ActivityNotificationCenterBinding(Object _bindingComponent, View _root, RecyclerView notificationList, TextView emptyText, Toolbar toolbar, TextView titleText, LinearLayout container) {
        super(_bindingComponent, _root, 0);
        this.notificationList = notificationList;
        this.emptyText = emptyText;
        this.toolbar = toolbar;
        this.titleText = titleText;
        this.container = container;
    }
}

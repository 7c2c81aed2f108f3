package binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of a completed service order row (item_completed_service_order) of ServiceOrderListAdapter.
 */
public abstract class ItemCompletedServiceOrderBinding extends ViewDataBinding {

    public final TextView customerName;

    public final TextView startLabel;

    public final TextView startTime;

    public final TextView endLabel;

    public final TextView endTime;

    public final TextView statusText;

    public final ImageView contactButton;

    public ItemCompletedServiceOrderBinding(Object _bindingComponent, View _root, TextView customerName, TextView startLabel, TextView startTime, TextView endLabel, TextView endTime, TextView statusText, ImageView contactButton) {
        super(_bindingComponent, _root, 0);
        this.customerName = customerName;
        this.startLabel = startLabel;
        this.startTime = startTime;
        this.endLabel = endLabel;
        this.endTime = endTime;
        this.statusText = statusText;
        this.contactButton = contactButton;
    }
}

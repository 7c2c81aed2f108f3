package binding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.scheduling.ui.view.CustomTextView;

/**
 * Binding for a completed service order row (item_service_order_completed).
 */
public abstract class ItemServiceOrderCompletedBinding extends ViewDataBinding {

    public final ImageView icon;

    public final CustomTextView title;

    public final CustomTextView date;

    public final CustomTextView time;

    public final View divider;

    public final CustomTextView address;

    public final CustomTextView status;

    public final CustomTextView price;

    public ItemServiceOrderCompletedBinding(Object _bindingComponent, View _root, ImageView icon, CustomTextView title, CustomTextView date, CustomTextView time, View divider, CustomTextView address, CustomTextView status, CustomTextView price) {
        super(_bindingComponent, _root, 0);
        this.icon = icon;
        this.title = title;
        this.date = date;
        this.time = time;
        this.divider = divider;
        this.address = address;
        this.status = status;
        this.price = price;
    }
}

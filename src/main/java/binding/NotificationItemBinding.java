package binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.scheduling.ui.view.CustomTextView;

/**
 * Binding for a service order notification row (item_service_order_notification).
 */
public abstract class NotificationItemBinding extends ViewDataBinding {

    public final LinearLayout ivBackgroundOverlay;

    public final CustomTextView serviceOrderName;

    public final CustomTextView dateHeader;

    public final CustomTextView time;

    public final ImageView selectIcon;

    public final CustomTextView message;

    public final View unreadCircle;

    public NotificationItemBinding(Object _bindingComponent, View _root, LinearLayout ivBackgroundOverlay, CustomTextView serviceOrderName, CustomTextView dateHeader, CustomTextView time, ImageView selectIcon, CustomTextView message, View unreadCircle) {
        super(_bindingComponent, _root, 0);
        this.ivBackgroundOverlay = ivBackgroundOverlay;
        this.serviceOrderName = serviceOrderName;
        this.dateHeader = dateHeader;
        this.time = time;
        this.selectIcon = selectIcon;
        this.message = message;
        this.unreadCircle = unreadCircle;
    }
}

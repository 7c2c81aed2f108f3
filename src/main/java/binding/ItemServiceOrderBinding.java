/*
 * Abstract data-binding holder for a service order row. It exposes two image views, a divider and
 * ten CustomTextView fields, all final and assigned once in the constructor, so row code writes to
 * them directly. It passes zero observable fields to ViewDataBinding because the row observes
 * nothing. Arguments must come in the declared order, because swapping two text views compiles but
 * wires the wrong view.
 */
package binding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.scheduling.ui.view.CustomTextView;

public abstract class ItemServiceOrderBinding extends ViewDataBinding {

    public final ImageView icon;

    public final CustomTextView title;

    public final CustomTextView date;

    public final CustomTextView time;

    public final CustomTextView address;

    public final View divider;

    public final ImageView badge;

    public final CustomTextView customer;

    public final CustomTextView price;

    public final CustomTextView phone;

    public final CustomTextView status;

    public final CustomTextView note;

    public final CustomTextView duration;

    public ItemServiceOrderBinding(Object _bindingComponent, View _root, ImageView icon, CustomTextView title, CustomTextView date, CustomTextView time, CustomTextView address, View divider, ImageView badge, CustomTextView customer, CustomTextView price, CustomTextView phone, CustomTextView status, CustomTextView note, CustomTextView duration) {
        super(_bindingComponent, _root, 0);
        this.icon = icon;
        this.title = title;
        this.date = date;
        this.time = time;
        this.address = address;
        this.divider = divider;
        this.badge = badge;
        this.customer = customer;
        this.price = price;
        this.phone = phone;
        this.status = status;
        this.note = note;
        this.duration = duration;
    }
}

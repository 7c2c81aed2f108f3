package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Abstract binding of layout contact_single_item (a location row with avatar, name, address and
 * distance), bound by ContactDetailBinding; fields in its constructor order, named as
 * callbacks.GeolocationAdapter reads them (nameTextView, addressTextView, distanceTextView,
 * avatarImageView, itemLayout).
 */
public abstract class ContactDetailBindingBase extends ViewDataBinding {

    public final AppCompatImageView suggestIcon;
    public final AppCompatImageView suggestComplete;
    public final RelativeLayout itemLayout;
    public final FrameLayout avatarLayout;
    public final CustomFontTextView nameTextView;
    public final BezelImageView avatarImageView;
    public final CustomFontTextView addressTextView;
    public final CustomFontTextView distanceTextView;
    public final CustomFontTextView detailTextView;
    public final AppCompatImageView statusIcon;
    public final LinearLayout textLayout;

    protected ContactDetailBindingBase(Object bindingComponent, View root,
            AppCompatImageView suggestIcon,
            AppCompatImageView suggestComplete,
            RelativeLayout itemLayout,
            FrameLayout avatarLayout,
            CustomFontTextView nameTextView,
            BezelImageView avatarImageView,
            CustomFontTextView addressTextView,
            CustomFontTextView distanceTextView,
            CustomFontTextView detailTextView,
            AppCompatImageView statusIcon,
            LinearLayout textLayout) {
        // The layout observes no fields.
        super(bindingComponent, root, 0);
        this.suggestIcon = suggestIcon;
        this.suggestComplete = suggestComplete;
        this.itemLayout = itemLayout;
        this.avatarLayout = avatarLayout;
        this.nameTextView = nameTextView;
        this.avatarImageView = avatarImageView;
        this.addressTextView = addressTextView;
        this.distanceTextView = distanceTextView;
        this.detailTextView = detailTextView;
        this.statusIcon = statusIcon;
        this.textLayout = textLayout;
    }

    @NonNull
    public static ContactDetailBindingBase inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.contact_single_item, root,
                attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}

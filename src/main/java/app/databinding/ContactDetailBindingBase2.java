package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.hdodenhof.circleimageview.CircleImageView;
import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Abstract binding of layout item_where_are_you_contact (one tracked contact of the geolocation
 * list: name, address, distance, date / time of the fix, battery / signal / provider, and the
 * no-location / error rows), bound by ContactDetailBindingImpl; fields in its constructor order,
 * named as callbacks.GeolocationAdapter and app.geoloc2.ContactGeolocViewHolder read them.
 */
public abstract class ContactDetailBindingBase2 extends ViewDataBinding {

    public final CustomFontTextView contactGeolocItemNameTextView;
    public final AppCompatImageView errorDirectionIcon;
    public final RelativeLayout errorDirectionLayout;
    public final CustomFontTextView addressText;
    public final CustomFontTextView contactGeolocItemDistanceTextView;
    public final CustomFontTextView contactGeolocItemDateTextView;
    public final CircleImageView icon;
    public final CustomFontTextView contactGeolocItemTimeTextView;
    public final AppCompatImageView errorReasonImage;
    public final CustomFontTextView errorReasonText;
    public final AppCompatImageView signalStrengthIcon;
    public final LinearLayout batteryLevelLayout;
    public final AppCompatImageView batteryLevelIcon;
    public final CustomFontTextView signalStrength;
    public final RelativeLayout itemBackground;
    public final CustomFontTextView provider;
    public final CustomFontTextView contactGeolocItemReasonNoLocationTextView;
    public final CustomFontTextView contactGeolocItemReasonNoLocationDateTextView;
    public final CustomFontTextView contactGeolocItemReasonNoLocationTimeTextView;
    public final LinearLayout noLocationLayout;
    public final View titleSeparator;

    protected ContactDetailBindingBase2(Object bindingComponent, View root,
            CustomFontTextView contactGeolocItemNameTextView,
            AppCompatImageView errorDirectionIcon,
            RelativeLayout errorDirectionLayout,
            CustomFontTextView addressText,
            CustomFontTextView contactGeolocItemDistanceTextView,
            CustomFontTextView contactGeolocItemDateTextView,
            CircleImageView icon,
            CustomFontTextView contactGeolocItemTimeTextView,
            AppCompatImageView errorReasonImage,
            CustomFontTextView errorReasonText,
            AppCompatImageView signalStrengthIcon,
            LinearLayout batteryLevelLayout,
            AppCompatImageView batteryLevelIcon,
            CustomFontTextView signalStrength,
            RelativeLayout itemBackground,
            CustomFontTextView provider,
            CustomFontTextView contactGeolocItemReasonNoLocationTextView,
            CustomFontTextView contactGeolocItemReasonNoLocationDateTextView,
            CustomFontTextView contactGeolocItemReasonNoLocationTimeTextView,
            LinearLayout noLocationLayout,
            View titleSeparator) {
        // The layout observes no fields.
        super(bindingComponent, root, 0);
        this.contactGeolocItemNameTextView = contactGeolocItemNameTextView;
        this.errorDirectionIcon = errorDirectionIcon;
        this.errorDirectionLayout = errorDirectionLayout;
        this.addressText = addressText;
        this.contactGeolocItemDistanceTextView = contactGeolocItemDistanceTextView;
        this.contactGeolocItemDateTextView = contactGeolocItemDateTextView;
        this.icon = icon;
        this.contactGeolocItemTimeTextView = contactGeolocItemTimeTextView;
        this.errorReasonImage = errorReasonImage;
        this.errorReasonText = errorReasonText;
        this.signalStrengthIcon = signalStrengthIcon;
        this.batteryLevelLayout = batteryLevelLayout;
        this.batteryLevelIcon = batteryLevelIcon;
        this.signalStrength = signalStrength;
        this.itemBackground = itemBackground;
        this.provider = provider;
        this.contactGeolocItemReasonNoLocationTextView = contactGeolocItemReasonNoLocationTextView;
        this.contactGeolocItemReasonNoLocationDateTextView = contactGeolocItemReasonNoLocationDateTextView;
        this.contactGeolocItemReasonNoLocationTimeTextView = contactGeolocItemReasonNoLocationTimeTextView;
        this.noLocationLayout = noLocationLayout;
        this.titleSeparator = titleSeparator;
    }

    @NonNull
    public static ContactDetailBindingBase2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.item_where_are_you_contact, root,
                attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}

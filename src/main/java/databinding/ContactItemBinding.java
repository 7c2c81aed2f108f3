package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.BezelImageView;

/**
 * View binding of the contact_item layout as a call or channel participant row
 * (voip.ui.viewHolder.VoipContactItemView) reads it: selection box, avatar with its status and
 * disability badges, name, guest-channel label and on-hold shade, supervisory level badge.
 */
public final class ContactItemBinding implements ViewBinding {
    public final View rootView;
    public final CheckBox cbContact;
    public final BezelImageView contactWalkieTalkieItemIcon;
    public final ImageView imvContactIcon;
    public final ImageView imvContactDisabilityIcon;
    public final TextView tvContactName;
    public final TextView tvGuestChannel;
    public final View guestChannelGradient;
    public final View supervisorLevelLayout;
    public final TextView tvSupervisorLevel;
    public final TextView tvSupervisorLevelText;

    private ContactItemBinding(View rootView) {
        this.rootView = rootView;
        this.cbContact = rootView.findViewById(R.id.cb_contact);
        this.contactWalkieTalkieItemIcon = rootView.findViewById(R.id.contact_walkie_talkie_item_icon);
        this.imvContactIcon = rootView.findViewById(R.id.imv_contact_icon);
        this.imvContactDisabilityIcon = rootView.findViewById(R.id.imv_contact_disability_icon);
        this.tvContactName = rootView.findViewById(R.id.tv_contact_name);
        this.tvGuestChannel = rootView.findViewById(R.id.tv_guest_channel);
        this.guestChannelGradient = rootView.findViewById(R.id.guest_channel_gradient);
        this.supervisorLevelLayout = rootView.findViewById(R.id.supervisor_level_layout);
        this.tvSupervisorLevel = rootView.findViewById(R.id.tv_supervisor_level);
        this.tvSupervisorLevelText = rootView.findViewById(R.id.tv_supervisor_level_text);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ContactItemBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.contact_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ContactItemBinding bind(View rootView) {
        return new ContactItemBinding(rootView);
    }
}

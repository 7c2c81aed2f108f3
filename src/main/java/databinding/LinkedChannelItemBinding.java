package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;

/** View binding of the linked_channel_item layout. */
public final class LinkedChannelItemBinding implements ViewBinding {
    public final View rootView;
    public final TextView channelNameView;
    public final View statusView;
    public final ImageView iconView;
    public final View onHoldView;

    private LinkedChannelItemBinding(View rootView) {
        this.rootView = rootView;
        this.channelNameView = rootView.findViewById(R.id.channel_name_view);
        this.statusView = rootView.findViewById(R.id.status_view);
        this.iconView = rootView.findViewById(R.id.icon_view);
        this.onHoldView = rootView.findViewById(R.id.on_hold_view);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static LinkedChannelItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LinkedChannelItemBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.linked_channel_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LinkedChannelItemBinding bind(View rootView) {
        return new LinkedChannelItemBinding(rootView);
    }
}

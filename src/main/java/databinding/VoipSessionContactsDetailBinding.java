package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;

/**
 * View binding of the progress_list layout as the call's participants dialog
 * (voip.ui.fragment.VoipSessionContactsDetailDialogFragmentKt) reads it: title, close button, the
 * channel priority row, the loading indicator and the participants list.
 */
public final class VoipSessionContactsDetailBinding implements ViewBinding {
    public final View rootView;
    public final TextView titleText;
    public final View closeButton;
    public final View priorityLayout;
    public final TextView priorityText;
    public final View progressView;
    public final RecyclerView contactList;

    private VoipSessionContactsDetailBinding(View rootView) {
        this.rootView = rootView;
        this.titleText = rootView.findViewById(R.id.title_text);
        this.closeButton = rootView.findViewById(R.id.close_button);
        this.priorityLayout = rootView.findViewById(R.id.priority_layout);
        this.priorityText = rootView.findViewById(R.id.priority_text);
        this.progressView = rootView.findViewById(R.id.progress_view);
        this.contactList = rootView.findViewById(R.id.contact_list);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static VoipSessionContactsDetailBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.progress_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static VoipSessionContactsDetailBinding bind(View rootView) {
        return new VoipSessionContactsDetailBinding(rootView);
    }
}

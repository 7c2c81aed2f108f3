package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.R;

/**
 * View binding of the channel accessory chooser dialog (layout dialog_accessory_list): its title,
 * the accessory list with its loading bar, and the two dialog buttons; used by
 * app.dialog.AccessoryDialogFragment.
 */
public final class DialogAccessoryListBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final TextView title;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final Button negativeButton;

    @NonNull
    public final Button positiveButton;

    private DialogAccessoryListBinding(@NonNull View rootView, @NonNull TextView title,
            @NonNull RecyclerView recyclerView, @NonNull ProgressBar progressBar,
            @NonNull Button negativeButton, @NonNull Button positiveButton) {
        this.rootView = rootView;
        this.title = title;
        this.recyclerView = recyclerView;
        this.progressBar = progressBar;
        this.negativeButton = negativeButton;
        this.positiveButton = positiveButton;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogAccessoryListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_accessory_list, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogAccessoryListBinding bind(@NonNull View rootView) {
        int[] ids = {R.id.title, R.id.recycler_view, R.id.progress_bar, R.id.negative_button,
                R.id.positive_button};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = rootView.findViewById(ids[i]);
            if (views[i] == null) {
                throw new NullPointerException("Missing required view in dialog_accessory_list: "
                        + rootView.getResources().getResourceName(ids[i]));
            }
        }
        return new DialogAccessoryListBinding(rootView, (TextView) views[0],
                (RecyclerView) views[1], (ProgressBar) views[2], (Button) views[3],
                (Button) views[4]);
    }
}

package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.R;

/**
 * View binding of one process tab (layout process_tab): its title, the add / favorite / filter /
 * sort actions and the list of the tab's processes, used by app.mybusiness2.ProcessTabListFragment.
 */
public final class ProcessTabBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final View addButton;

    @NonNull
    public final ImageView favoriteIcon;

    @NonNull
    public final ImageView filterIcon;

    @NonNull
    public final ImageView sortIcon;

    /** The tab's more-actions icon, shown while the tab has processes (UiStateCollector's sort state); found by id. */
    public final ImageView moreIcon;

    private ProcessTabBinding(@NonNull View rootView, @NonNull RecyclerView recyclerView,
            @NonNull TextView titleText, @NonNull View addButton, @NonNull ImageView favoriteIcon,
            @NonNull ImageView filterIcon, @NonNull ImageView sortIcon) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
        this.addButton = addButton;
        this.favoriteIcon = favoriteIcon;
        this.filterIcon = filterIcon;
        this.sortIcon = sortIcon;
        this.moreIcon = rootView.findViewById(R.id.more_icon);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ProcessTabBinding bind(@NonNull View rootView) {
        int id = R.id.recycler_view;
        RecyclerView recyclerView = rootView.findViewById(id);
        if (recyclerView != null) {
            id = R.id.title_text;
            TextView titleText = rootView.findViewById(id);
            if (titleText != null) {
                id = R.id.add_button;
                View addButton = rootView.findViewById(id);
                if (addButton != null) {
                    id = R.id.favorite_icon;
                    ImageView favoriteIcon = rootView.findViewById(id);
                    if (favoriteIcon != null) {
                        id = R.id.filter_icon;
                        ImageView filterIcon = rootView.findViewById(id);
                        if (filterIcon != null) {
                            id = R.id.sort_icon;
                            ImageView sortIcon = rootView.findViewById(id);
                            if (sortIcon != null) {
                                return new ProcessTabBinding(rootView, recyclerView, titleText, addButton,
                                        favoriteIcon, filterIcon, sortIcon);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}

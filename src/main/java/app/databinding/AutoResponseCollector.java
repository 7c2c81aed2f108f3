package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.ui.view.customfont.CustomFontButton;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Base binding of the choose-location layout (fragment_choose_location: ChannelDetailsBinding for
 * portrait, SearchResultsBinding for landscape, as DataBinderMapperImpl picks them): the map frame,
 * a divider, the map image, the nearby-places header and list, the share button, two texts, the
 * content layout and the progress bar. The layout has no variables; nothing is observed.
 */
public abstract class AutoResponseCollector extends ViewDataBinding {
    @NonNull
    public final FrameLayout frameLayout;
    @NonNull
    public final View divider;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final RelativeLayout relativeLayout;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final CustomFontButton button;
    @NonNull
    public final CustomFontTextView firstText;
    @NonNull
    public final CustomFontTextView secondText;
    @NonNull
    public final ConstraintLayout constraintLayout;
    @NonNull
    public final ProgressBar progressBar;

    public AutoResponseCollector(Object bindingComponent, View root, FrameLayout frameLayout, View divider,
            ImageView imageView, RelativeLayout relativeLayout, RecyclerView recyclerView, CustomFontButton button,
            CustomFontTextView firstText, CustomFontTextView secondText, ConstraintLayout constraintLayout,
            ProgressBar progressBar) {
        super(bindingComponent, root, 0);
        this.frameLayout = frameLayout;
        this.divider = divider;
        this.imageView = imageView;
        this.relativeLayout = relativeLayout;
        this.recyclerView = recyclerView;
        this.button = button;
        this.firstText = firstText;
        this.secondText = secondText;
        this.constraintLayout = constraintLayout;
        this.progressBar = progressBar;
    }

    /** Inflates fragment_choose_location (ChooseLocationFragment's full layout). */
    @NonNull
    public static AutoResponseCollector inflate(@NonNull android.view.LayoutInflater inflater,
            @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.fragment_choose_location, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}

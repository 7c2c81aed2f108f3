package app.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.BadgerView;

/**
 * Abstract binding of layout channel_bottom_bar_kt (the channel screen's bottom bar buttons and badges), bound by NavBadgeBinding; fields in its constructor order.
 */
public abstract class VoipChannelBottomBarBinding extends ViewDataBinding {

    public final AppCompatImageButton leftButton;
    public final AppCompatImageButton secondLeftButton;
    public final AppCompatImageButton rightButton;
    public final RelativeLayout badgeLayout;
    public final BadgerView badgerView;
    public final AppCompatImageButton badgeButton;

    protected VoipChannelBottomBarBinding(Object bindingComponent, View root,
            AppCompatImageButton leftButton,
            AppCompatImageButton secondLeftButton,
            AppCompatImageButton rightButton,
            RelativeLayout badgeLayout,
            BadgerView badgerView,
            AppCompatImageButton badgeButton) {
        super(bindingComponent, root, 0);
        this.leftButton = leftButton;
        this.secondLeftButton = secondLeftButton;
        this.rightButton = rightButton;
        this.badgeLayout = badgeLayout;
        this.badgerView = badgerView;
        this.badgeButton = badgeButton;
    }

    @NonNull
    public static VoipChannelBottomBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.channel_bottom_bar_kt, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }
}

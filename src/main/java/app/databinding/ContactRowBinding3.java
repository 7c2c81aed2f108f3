/*
 * Abstract binding for a row layout that keeps final references to eight of its views: two
 * containers, three icons, a bezel thumbnail and two text views. Callers reach these views through
 * the fields instead of looking them up. The static inflate builds the contact_group_item layout
 * through the default binding component and returns it as this type.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class ContactRowBinding3 extends ViewDataBinding {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }
    // views
    @NonNull
    public final AppCompatImageView endIcon;
    @NonNull
    public final AppCompatImageView key;
    @NonNull
    public final RelativeLayout leftContainer;
    @NonNull
    public final RelativeLayout rightContainer;
    @NonNull
    public final AppCompatImageView startIcon;
    @NonNull
    public final BezelImageView thumbnailImage;
    @NonNull
    public final CustomFontTextView thumbnailTitle;
    @NonNull
    public final CustomFontTextView title;

    public ContactRowBinding3(Object bindingComponent, @NonNull View root
        , @NonNull AppCompatImageView endIcon
        , @NonNull RelativeLayout leftContainer
        , @NonNull RelativeLayout rightContainer
        , @NonNull BezelImageView thumbnailImage
        , @NonNull CustomFontTextView thumbnailTitle
        , @NonNull CustomFontTextView title
        , @NonNull AppCompatImageView key
        , @NonNull AppCompatImageView startIcon
        ) {
        // The 0 is the number of observable fields this binding tracks, so no field listeners are
        // ever registered for it.
        super(bindingComponent, root, 0);
        // The constructor takes its arguments in a different order from the fields (key and
        // startIcon come last), so callers must pass views in parameter order, not field order.
        this.endIcon = endIcon;
        this.key = key;
        this.leftContainer = leftContainer;
        this.rightContainer = rightContainer;
        this.startIcon = startIcon;
        this.thumbnailImage = thumbnailImage;
        this.thumbnailTitle = thumbnailTitle;
        this.title = title;
    }

    public static ContactRowBinding3 inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // inflateInternal returns the binding created for the inflated layout. attachToRoot
        // decides whether the new view is added to root. When root is null, no parent layout
        // params are applied.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.contact_group_item, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}

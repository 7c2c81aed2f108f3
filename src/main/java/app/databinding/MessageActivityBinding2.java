/*
 * Abstract data binding for a recipient configuration view. It holds a ScrollView, a
 * GroupSwitchView and a nested RecipientListBaseBinding, plus two variables, itemCount and
 * viewModel, whose setters are left abstract for a subclass. The static inflate call builds the
 * view tree and its binding together.
 */
package app.databinding;

import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.messaging.view.GroupSwitchView;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;

public abstract class MessageActivityBinding2 extends ViewDataBinding {

    @Nullable
    public final ScrollView scrollView;

    @Nullable
    public final GroupSwitchView groupSwitchView;

    @Nullable
    public final RecipientListBaseBinding contentBinding;

    /**
     * Both variables stay null until something assigns them; nothing in this class writes them.
     */
    public ObservableInt itemCount;

    public MessageActivityViewModel viewModel;

    public MessageActivityBinding2(final Object _bindingComponent, final View _root,
                                   @Nullable final ScrollView scrollView,
                                   @Nullable final GroupSwitchView groupSwitchView,
                                   @Nullable final RecipientListBaseBinding contentBinding) {
        // Passes 3 as the number of observed-field slots the base binding keeps for this layout.
        super(_bindingComponent, _root, 3);
        this.scrollView = scrollView;
        this.groupSwitchView = groupSwitchView;
        this.contentBinding = contentBinding;
    }

    public static final int DEFAULT_INDEX = 0;

    public abstract void setItemCount(@Nullable ObservableInt itemCount);

    public abstract void setViewModel(@Nullable MessageActivityViewModel viewModel);

    /** Inflates layout config_recipient_view_kt, which DataBinderMapperImpl binds to this class's implementation. */
    @androidx.annotation.NonNull
    public static MessageActivityBinding2 inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true, the inflated views are added to root, so root must be non-null;
        // with false, root only supplies layout parameters and may be null.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.config_recipient_view_kt, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}

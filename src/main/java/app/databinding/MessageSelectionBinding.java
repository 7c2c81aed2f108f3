/*
 * Abstract binding for a message row. It holds final references to a checkbox, an avatar image and
 * two included bindings, plus fields for eight layout variables whose setters a subclass
 * implements. The super call reserves six observable local fields for a subclass to register, and
 * the static inflate asks the data binding library to build the concrete class for the layout.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage;
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.BezelImageView;

public abstract class MessageSelectionBinding extends ViewDataBinding {

    public static final int sDefaultFlag;
    public final AppCompatCheckBox checkBox;
    /**
     * Included child bindings; a subclass has to pass invalidation, lifecycle owner and bind
     * passes on to them, as MgmMessageItemBinding2 does for its own included status binding.
     */
    public final MgmMessageViewBinding itemBinding;
    public final MessageItemBinding statusBinding;
    public final BezelImageView avatarView;

    public MessageActivityViewModel viewModel;
    public Integer conversationType;
    public MessagePagedAdapter.ClusterType clusterType;
    /**
     * Observable ints: once a subclass registers them as local fields, changes to their value
     * arrive through onFieldChange. The plain Integer variables change only through their setters.
     */
    public ObservableInt unreadCount;
    public STWMGMMessage message;
    public ObservableInt selectedFlag;
    public Integer selectedCount;
    public Integer selectionState;

    static {
        sDefaultFlag = 0;
    }

    public MessageSelectionBinding(Object component, View root, AppCompatCheckBox checkBox, MgmMessageViewBinding itemBinding, MessageItemBinding statusBinding, BezelImageView avatarView) {
        super(component, root, 6);
        this.checkBox = checkBox;
        this.itemBinding = itemBinding;
        this.statusBinding = statusBinding;
        this.avatarView = avatarView;
    }

    public abstract void setSelectionState(Integer selectionState);

    public abstract void setClusterType(MessagePagedAdapter.ClusterType clusterType);

    public abstract void setSelectedCount(Integer selectedCount);

    public abstract void setMessage(STWMGMMessage message);

    public abstract void setUnreadCount(ObservableInt unreadCount);

    public abstract void setSelectedFlag(ObservableInt selectedFlag);

    public abstract void setViewModel(MessageActivityViewModel viewModel);

    public abstract void setConversationType(Integer conversationType);

    /** Inflates layout mgm_message_receive_view, which DataBinderMapperImpl binds to MgmMessageItemBinding3 (this class's implementation). */
    public static MessageSelectionBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.mgm_message_receive_view, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}

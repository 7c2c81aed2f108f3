/*
 * Abstract data-binding base for a message row. It holds an avatar image, a selection check box, a
 * status layout and an included send-state binding, plus three bound variables: the message, the
 * cluster type and the view model. Subclasses implement the three setters, and the getters return
 * the fields those setters fill. inflate builds the binding the library registers for the
 * send-delete layout.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage;
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;

public abstract class MessageItemBaseBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE;
    public final MessageSendStateBaseBinding status;
    public final AppCompatImageView avatarView;
    public final AppCompatCheckBox selectionCheckBox;
    public final LinearLayout statusLayout;
    /**
     * getMessage, getClusterType and getViewModel read these three fields directly, so a subclass
     * setter must assign its field for the getter to see the value; all three start out null.
     */
    public STWMGMMessage mMessage;
    public MessagePagedAdapter.ClusterType mClusterType;
    public MessageActivityViewModel mViewModel;

    static {
        DEFAULT_VALUE = 0;
    }

    public MessageItemBaseBinding(Object _bindingComponent, View _root,
        AppCompatCheckBox selectionCheckBox,
        AppCompatImageView avatarView,
        MessageSendStateBaseBinding status,
        LinearLayout statusLayout) {
        // Reserves three observable-registration slots for the subclass's bind logic.
        super(_bindingComponent, _root, 3);
        this.selectionCheckBox = selectionCheckBox;
        this.avatarView = avatarView;
        this.status = status;
        this.statusLayout = statusLayout;
    }

    public abstract void setMessage(STWMGMMessage message);
    public abstract void setClusterType(MessagePagedAdapter.ClusterType clusterType);
    public abstract void setViewModel(MessageActivityViewModel viewModel);

    public STWMGMMessage getMessage() {
        return mMessage;
    }
    public MessagePagedAdapter.ClusterType getClusterType() {
        return mClusterType;
    }
    public MessageActivityViewModel getViewModel() {
        return mViewModel;
    }

    /** Inflates layout mgm_message_send_delete_view, which DataBinderMapperImpl binds to MessageItemBinding2 (this class's implementation). */
    public static MessageItemBaseBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // With a null root the view is inflated without parent layout params and attachToRoot has
        // no effect; with a root and attachToRoot true, the view is added to root immediately.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.mgm_message_send_delete_view, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}

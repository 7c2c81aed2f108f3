package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage;
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;

/**
 * Abstract message row binding: the subclasses store the variables and refresh the views on
 * rebind.
 */
public abstract class MessageItemBaseBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE;
    public final MessageSendStateBaseBinding contentBinding;
    public final AppCompatImageView avatarView;
    public final AppCompatCheckBox selectionCheckBox;
    public final LinearLayout container;
    /**
     * The current values of the variables, assigned through the abstract setters below.
     */
    public STWMGMMessage message;
    public MessagePagedAdapter.ClusterType clusterType;
    public MessageActivityViewModel viewModel;

    static {
        DEFAULT_VALUE = 0;
    }

    public MessageItemBaseBinding(Object _bindingComponent, View _root,
        AppCompatCheckBox selectionCheckBox,
        AppCompatImageView avatarView,
        MessageSendStateBaseBinding contentBinding,
        LinearLayout container) {
        // Three observable slots are reserved for the change callbacks of the subclasses.
        super(_bindingComponent, _root, 3);
        this.selectionCheckBox = selectionCheckBox;
        this.avatarView = avatarView;
        this.contentBinding = contentBinding;
        this.container = container;
    }

    public abstract void setMessage(STWMGMMessage message);
    public abstract void setClusterType(MessagePagedAdapter.ClusterType clusterType);
    public abstract void setViewModel(MessageActivityViewModel viewModel);
}

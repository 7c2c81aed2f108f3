/*
 * Abstract base for a message row binding. It keeps eight view references, one of them the nested
 * bottomBinding, and six bindable variables: position, cluster type, two ObservableInt counters,
 * the message and a MessageActivityViewModel. Subclasses implement the six abstract setters, and
 * the getters just return the fields. inflate builds the row from mgm_message_send_view through
 * the default data binding component.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

abstract public class MessageItemBinding3 extends ViewDataBinding {
    public static final int DEFAULT_VALUE;
    /**
     * A ViewStubProxy wraps a ViewStub, so the stubbed view and its binding exist only after the
     * stub is inflated.
     */
    public final ViewStubProxy stub;
    public final AppCompatCheckBox checkBox;
    /**
     * bottomBinding is a nested binding of the row's send-state content, not a plain View.
     */
    public final MessageSendStateBaseBinding bottomBinding;
    public final LinearLayout leftContainer;
    public final AppCompatImageView clusterIcon;
    public final CustomFontTextView timeText;
    public final LinearLayout messageBody;
    public final LinearLayout bottomContainer;
    /**
     * Variable fields are public and start null; each getter below returns its field directly,
     * with no default applied.
     */
    public Integer mPosition;
    public com.dormeren.smartms.messaging.adapter.MessagePagedAdapter.ClusterType mClusterType;
    /**
     * Held as ObservableInt, so a subclass can react to count changes through a local-field
     * observer without a new set call.
     */
    public androidx.databinding.ObservableInt mUnreadCount;
    public androidx.databinding.ObservableInt mSelectedCount;
    public com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage mMessage;
    public com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel mViewModel;

    static {
        DEFAULT_VALUE = 0;
    }

    public MessageItemBinding3(Object _bindingComponent, View _root
            , ViewStubProxy stub, AppCompatCheckBox checkBox, AppCompatImageView clusterIcon, LinearLayout leftContainer, LinearLayout messageBody, MessageSendStateBaseBinding bottomBinding, CustomFontTextView timeText, LinearLayout bottomContainer) {
        // The 6 reserves six local-field observer slots that a subclass can use to watch
        // observables such as the two ObservableInt counters.
        super(_bindingComponent, _root, 6);
        this.stub = stub;
        this.checkBox = checkBox;
        this.clusterIcon = clusterIcon;
        this.leftContainer = leftContainer;
        this.messageBody = messageBody;
        this.bottomBinding = bottomBinding;
        this.timeText = timeText;
        this.bottomContainer = bottomContainer;
    }
    /**
     * Storing the value, flagging it dirty and requesting a rebind are all left to the subclass's
     * implementation.
     */
    public abstract void setPosition(Integer Position);
    public abstract void setClusterType(com.dormeren.smartms.messaging.adapter.MessagePagedAdapter.ClusterType ClusterType);
    public abstract void setMessage(com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage Message);
    public abstract void setUnreadCount(androidx.databinding.ObservableInt UnreadCount);
    public abstract void setSelectedCount(androidx.databinding.ObservableInt SelectedCount);
    public abstract void setViewModel(com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel ViewModel);

    public Integer getPosition() {
        return mPosition;
    }
    public com.dormeren.smartms.messaging.adapter.MessagePagedAdapter.ClusterType getClusterType() {
        return mClusterType;
    }
    public com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage getMessage() {
        return mMessage;
    }
    public androidx.databinding.ObservableInt getUnreadCount() {
        return mUnreadCount;
    }
    public androidx.databinding.ObservableInt getSelectedCount() {
        return mSelectedCount;
    }
    public com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel getViewModel() {
        return mViewModel;
    }

    /** Inflates layout mgm_message_send_view, which DataBinderMapperImpl binds to MgmMessageBinding (this class's implementation). */
    public static MessageItemBinding3 inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // The result is typed by this method's return type; with a null root there is no parent,
        // so attachToRoot has nothing to attach to.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.mgm_message_send_view, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}

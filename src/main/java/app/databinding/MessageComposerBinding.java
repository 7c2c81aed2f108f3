/*
 * Abstract data-binding base for a message composer bar. It holds the bar's views, four
 * ViewStubProxy wrappers for panels that are inflated later, and six bindable variables whose
 * setters subclasses supply. The parent is told to reserve six observed-field slots. The one view
 * not passed in, sendMessageRecordOkContainer, is looked up by id on the root at the end of
 * construction. inflate routes through inflateInternal, which returns the concrete subclass
 * registered for the inflated layout.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.dormeren.smartms.messaging.view.SendMessageContainerAction;
import com.dormeren.smartms.ui.view.CustomAppCompatEditText;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.message.record.RecordButton;
import com.dormeren.smartms.ui.view.message.record.RecordView;

public abstract class MessageComposerBinding
    extends  ViewDataBinding {

    public static final int DEFAULT_FLAGS = 0;

    // views
    public final AppCompatImageView attachIcon;
    public final Button sendButton;
    /**
     * A ViewStubProxy stands in for a ViewStub until it is inflated; afterwards its inflated root
     * and binding are read through the proxy, not through a field of this class.
     */
    public final ViewStubProxy contactStub;
    public final LinearLayout messageBar;
    public final LinearLayout rightContainer;
    public final LinearLayout leftContainer;
    public final Button cancelButton;
    public final CustomFontTextView replyText;
    /**
     * ViewStub
     */
    public final ViewStubProxy locationStub;

    public final ViewStubProxy cameraStub;

    public final ViewStubProxy mediaStub;

    /**
     * The editable message text; the setters below supply the data that subclasses bind into views
     * such as this one.
     */
    public final CustomAppCompatEditText messageEdit;

    public final RecordButton recordButton;

    public final RecordView recordView;

    public final RelativeLayout replyBar;

    public final RelativeLayout replyContainer;

    public final AppCompatImageView emojiIcon;
    /** The container of the record OK/send button shown while recording (looked up by id). */
    public final RelativeLayout sendMessageRecordOkContainer;
    // variables
    public SendMessageContainerAction actionListener;
    /**
     * Raw ObservableField, so get returns Object and callers must cast the value themselves.
     */
    public ObservableField primaryText;
    public ObservableField secondaryText;
    /**
     * ObservableBoolean holds a primitive boolean and notifies its listeners when set changes the
     * value.
     */
    public ObservableBoolean recordingState;
    public ObservableBoolean sendingState;
    public ObservableBoolean lockedState;

    /**
     * Subclasses implement each setter; the variable fields above are public and non-final, so
     * assigning them directly skips whatever a setter does.
     */
    public abstract void setActionListener(SendMessageContainerAction actionListener);

    public abstract void setPrimaryText(ObservableField primaryText);

    public abstract void setSecondaryText(ObservableField secondaryText);

    public abstract void setRecordingState(ObservableBoolean recordingState);

    public abstract void setSendingState(ObservableBoolean sendingState);

    public abstract void setLockedState(ObservableBoolean lockedState);

    public MessageComposerBinding(Object _bindingComponent, View _root
        , Button sendButton
        , AppCompatImageView attachIcon
        , LinearLayout messageBar
        , CustomAppCompatEditText messageEdit
        , ViewStubProxy contactStub
        , ViewStubProxy locationStub
        , ViewStubProxy cameraStub
        , ViewStubProxy mediaStub
        , RecordButton recordButton
        , RecordView recordView
        , AppCompatImageView emojiIcon
        , LinearLayout rightContainer
        , LinearLayout leftContainer
        , RelativeLayout replyBar
        , CustomFontTextView replyText
        , Button cancelButton
        , RelativeLayout replyContainer
    ) {
        // 6 sizes the parent's array of local-field listeners, one slot for each field a subclass
        // may observe.
        super(_bindingComponent, _root, 6);
        this.attachIcon = attachIcon;
        this.sendButton = sendButton;
        this.contactStub = contactStub;
        this.messageBar = messageBar;
        this.rightContainer = rightContainer;
        this.leftContainer = leftContainer;
        this.cancelButton = cancelButton;
        this.replyText = replyText;
        this.locationStub = locationStub;

        this.cameraStub = cameraStub;

        this.mediaStub = mediaStub;

        this.messageEdit = messageEdit;

        this.recordButton = recordButton;

        this.recordView = recordView;

        this.replyBar = replyBar;

        this.replyContainer = replyContainer;

        this.emojiIcon = emojiIcon;
        // findViewById searches the whole tree under _root and returns null when no view has this
        // id, so this field can be null.
        this.sendMessageRecordOkContainer = _root.findViewById(com.dormeren.smartms.R.id.send_message_record_ok_container);

    }

    public static MessageComposerBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // With a null root nothing is attached, whatever attachToRoot says.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.send_message_container_view, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}

/*
 * Abstract binding for a message row. The row's views are final fields, and the row's variables
 * are public fields that concrete subclasses fill through the abstract setters. The included
 * status area is a nested MessageStatusBinding with its own views. The attachment area is a
 * ViewStubProxy, whose layout exists only after the stub is inflated. The superclass is told that
 * two observable local fields are tracked.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage;
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Abstract message row binding; the subclass stores the seven variables (message, clusterType, attachmentLayout, securityCode, unreadCount, viewModel, conversationType) through the setters and
 * binds them.
 */
public abstract class MessageItemBinding extends ViewDataBinding {
    public STWMGMMessage mMessage;

    public MessagePagedAdapter.ClusterType mClusterType;

    public Integer mAttachmentLayout;

    public Integer mSecurityCode;

    public Integer mUnreadCount;

    public MessageActivityViewModel mViewModel;

    public Integer mConversationType;

    /**
     * Selection state and shown unread count of the row as the selectable message row hands them
     * down (MgmMessageItemBinding3); no view of this layout binds them.
     */
    public Integer mSelectionIndex;

    public Integer mDisplayedCount;

    @NonNull
    public final ViewStubProxy attachmentStub;

    /**
     * Reach the status views through this binding's own fields rather than through this row's
     * fields.
     */
    @NonNull
    public final MessageStatusBinding includedLayout;

    @NonNull
    public final AppCompatImageButton acknowledgeButton;

    @NonNull
    public final CustomFontTextView bodyText;

    @NonNull
    public final CustomFontTextView guestText;

    @NonNull
    public final LinearLayout background;

    @NonNull
    public final LinearLayout containerLayout;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final AppCompatImageView avatarImage;

    @NonNull
    public final CustomFontTextView senderNameText;

    public MessageItemBinding(Object _bindingComponent, View _root,
                              ViewStubProxy attachmentStub, AppCompatImageView avatarImage,
                              LinearLayout background, LinearLayout contentLayout,
                              AppCompatImageButton acknowledgeButton, CustomFontTextView senderNameText,
                              CustomFontTextView guestText, LinearLayout containerLayout,
                              MessageStatusBinding includedLayout, CustomFontTextView bodyText) {
        // 2 is the number of observable local fields. The local field ids that a subclass uses in
        // onFieldChange must be 0 or 1.
        super(_bindingComponent, _root, 2);
        this.attachmentStub = attachmentStub;
        this.avatarImage = avatarImage;
        this.background = background;
        this.contentLayout = contentLayout;
        this.acknowledgeButton = acknowledgeButton;
        this.senderNameText = senderNameText;
        this.guestText = guestText;
        this.containerLayout = containerLayout;
        this.includedLayout = includedLayout;
        this.bodyText = bodyText;
    }

    public abstract void setMessage(STWMGMMessage message);

    public abstract void setClusterType(MessagePagedAdapter.ClusterType clusterType);

    public abstract void setAttachmentLayout(Integer attachmentLayout);

    public abstract void setSecurityCode(Integer securityCode);

    public abstract void setUnreadCount(Integer unreadCount);

    public abstract void setViewModel(MessageActivityViewModel viewModel);

    public abstract void setConversationType(Integer conversationType);

    public abstract void setSelectionIndex(Integer selectionIndex);

    public abstract void setDisplayedCount(Integer displayedCount);

}

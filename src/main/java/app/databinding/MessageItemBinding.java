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
 * Abstract message row binding; the subclass stores the seven variables through the setters and
 * binds them.
 */
public abstract class MessageItemBinding extends ViewDataBinding {
    public STWMGMMessage mMessage;

    public MessagePagedAdapter.ClusterType mClusterType;

    public Integer mPosition;

    public Integer mSelectionIndex;

    public Integer mUnreadCount;

    public MessageActivityViewModel mViewModel;

    public Integer mConversationType;

    /**
     * Layout stub that is inflated on demand, so its binding exists only after inflation.
     */
    @NonNull
    public final ViewStubProxy stubProxy;

    /**
     * Nested binding for the status layout; its own bindings must be run along with this row's.
     */
    @NonNull
    public final MessageStatusBinding includedLayout;

    @NonNull
    public final AppCompatImageButton actionButton;

    @NonNull
    public final CustomFontTextView timeText;

    @NonNull
    public final CustomFontTextView subtitleText;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final LinearLayout bodyLayout;

    @NonNull
    public final LinearLayout footerLayout;

    @NonNull
    public final AppCompatImageView avatarImage;

    @NonNull
    public final CustomFontTextView titleText;

    public MessageItemBinding(Object _bindingComponent, View _root,
                              ViewStubProxy stubProxy, AppCompatImageView avatarImage,
                              LinearLayout headerLayout, LinearLayout footerLayout,
                              AppCompatImageButton actionButton, CustomFontTextView titleText,
                              CustomFontTextView subtitleText, LinearLayout bodyLayout,
                              MessageStatusBinding includedLayout, CustomFontTextView timeText) {
        // Two observable fields are declared, so the subclass watches two local ids in
        // onFieldChange.
        super(_bindingComponent, _root, 2);
        this.stubProxy = stubProxy;
        this.avatarImage = avatarImage;
        this.headerLayout = headerLayout;
        this.footerLayout = footerLayout;
        this.actionButton = actionButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.bodyLayout = bodyLayout;
        this.includedLayout = includedLayout;
        this.timeText = timeText;
    }

    public abstract void setMessage(STWMGMMessage message);

    public abstract void setClusterType(MessagePagedAdapter.ClusterType clusterType);

    public abstract void setPosition(Integer position);

    public abstract void setSelectionIndex(Integer selectionIndex);

    public abstract void setUnreadCount(Integer unreadCount);

    public abstract void setViewModel(MessageActivityViewModel viewModel);

    public abstract void setConversationType(Integer conversationType);

}

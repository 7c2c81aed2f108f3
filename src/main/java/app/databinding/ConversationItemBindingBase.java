package app.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.dormeren.smartms.ui.view.BadgerView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Abstract binding of layout item_mybusiness_expandable_list (a conversation row: avatar, texts, badge, pin / unread marks), bound by ConversationItemBinding; fields in its constructor order.
 */
public abstract class ConversationItemBindingBase extends ViewDataBinding {

    public final LinearLayout avatarImage;
    public final CustomFontTextView bodyText;
    public final AppCompatImageView headerLayout;
    public final CustomFontTextView actionButton;
    public final CustomFontTextView timeText;
    public final ImageView titleText;
    public final CustomFontTextView subtitleText;
    public final AppCompatImageView bodyLayout;
    public final CustomFontTextView contactTypeImageView;
    public final CustomFontTextView containerLayout;
    public final BadgerView pinConversation;
    public final AppCompatImageView unreadConversationText;

    protected ConversationItemBindingBase(Object bindingComponent, View root,
            LinearLayout avatarImage,
            CustomFontTextView bodyText,
            AppCompatImageView headerLayout,
            CustomFontTextView actionButton,
            CustomFontTextView timeText,
            ImageView titleText,
            CustomFontTextView subtitleText,
            AppCompatImageView bodyLayout,
            CustomFontTextView contactTypeImageView,
            CustomFontTextView containerLayout,
            BadgerView pinConversation,
            AppCompatImageView unreadConversationText) {
        super(bindingComponent, root, 0);
        this.avatarImage = avatarImage;
        this.bodyText = bodyText;
        this.headerLayout = headerLayout;
        this.actionButton = actionButton;
        this.timeText = timeText;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.bodyLayout = bodyLayout;
        this.contactTypeImageView = contactTypeImageView;
        this.containerLayout = containerLayout;
        this.pinConversation = pinConversation;
        this.unreadConversationText = unreadConversationText;
    }

    @NonNull
    public static ConversationItemBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.item_mybusiness_expandable_list, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }
}

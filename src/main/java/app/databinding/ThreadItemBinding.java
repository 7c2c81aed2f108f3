/*
 * Declares the views of a conversation thread row and the values a concrete binding writes into
 * them: a ThreadViewModel, conversation and message ids, a position, a selection flag, an
 * attachment and a date text. The constructor stores sixteen views and tells the base class to
 * track two observable fields. The abstract setters leave the binding work to a subclass. The date
 * is the exception: its getter and setter are concrete here and only read and write mDate.
 */
package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment;
import com.dormeren.smartms.messaging.viewmodel.ThreadViewModel;
import com.dormeren.smartms.ui.view.BadgerView;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class ThreadItemBinding extends ViewDataBinding
{

    public static final int bindingFlags = (((0)));

    @NonNull
    public final CheckBox selectBox;

    @NonNull
    public final RelativeLayout rootLayout;

    @NonNull
    public final CustomFontTextView nameText;

    @NonNull
    public final AppCompatImageView avatarIcon;

    @NonNull
    public final AppCompatImageView statusIcon;

    @NonNull
    public final BezelImageView threadItemContactIcon;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final CustomFontTextView timeText;

    @NonNull
    public final CustomFontTextView previewText;

    @NonNull
    public final ImageView thumbnail;

    @NonNull
    public final CustomFontTextView threadItemRecepients;

    @NonNull
    public final LinearLayout footerRow;

    @NonNull
    public final AppCompatImageView deliveryIcon;

    @NonNull
    public final View divider;

    @NonNull
    public final BadgerView badgeView;

    public ThreadViewModel vm;

    /**
     * No code in this class writes these public fields; filling them is left to subclasses and
     * callers.
     */
    public Integer conversationSubType1;

    public Integer conversationId1;

    public Integer position;

    public Integer messageId;

    public Boolean selected;

    public STWBaseAttachment attachment;


    public ThreadItemBinding( final Object component, final @NonNull View root, final CheckBox selectBox, final RelativeLayout rootLayout, final CustomFontTextView nameText, final AppCompatImageView avatarIcon, final AppCompatImageView statusIcon, final BezelImageView avatarImage, final FrameLayout container, final ConstraintLayout contentLayout, final CustomFontTextView timeText, final CustomFontTextView previewText, final ImageView thumbnail, final CustomFontTextView badgeText, final LinearLayout footerRow, final AppCompatImageView deliveryIcon, final View divider, final BadgerView badgeView) {
        // Reserves two observable local fields in the base class for the subclass to watch.
        super(component, root, 2);

        this.selectBox = selectBox;
        this.rootLayout = rootLayout;
        this.nameText = nameText;
        this.avatarIcon = avatarIcon;
        this.statusIcon = statusIcon;
        // Parameter names differ from the field names here, and again at threadItemRecepients,
        // which receives badgeText. Several views share types with their neighbours, so argument
        // order at the call site decides which field each view reaches.
        this.threadItemContactIcon = avatarImage;
        this.container = container;
        this.contentLayout = contentLayout;
        this.timeText = timeText;
        this.previewText = previewText;
        this.thumbnail = thumbnail;
        this.threadItemRecepients = badgeText;
        this.footerRow = footerRow;
        this.deliveryIcon = deliveryIcon;
        this.divider = divider;
        this.badgeView = badgeView;

    }

    public abstract void setVm( final ThreadViewModel value);

    public abstract void setConversationSubType(final Integer value);

    public abstract void setConversationId(final Integer value);

    public abstract void setPosition(final Integer value);

    public abstract void setMessageId(final Integer value);

    public abstract void setSelected(final Boolean value);

    public abstract void setAttachment(final STWBaseAttachment value);

    /** Variable date (BR.date): the conversation's date text, set by ThreadItemViewKt. */
    protected String mDate;

    public String getDate() {
        return mDate;
    }

    /**
     * Only stores the value. Unlike the setters in TextValueBindingImpl, it sets no dirty bit,
     * notifies no listeners and requests no rebind.
     */
    public void setDate(final String value) {
        this.mDate = value;
    }

    /** Inflates layout thread_item_view_kt, which DataBinderMapperImpl binds to this class's implementation. */
    @androidx.annotation.NonNull
    public static ThreadItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, the inflated row is returned without being added to root, which
        // is the usual choice for list rows.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.thread_item_view_kt, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}

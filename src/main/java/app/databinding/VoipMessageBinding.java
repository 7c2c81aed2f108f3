/*
 * Declares the views and bindable inputs for a VoIP message item: a callback, a conversation type
 * and the message itself. The inputs are public fields marked @Bindable, which subclasses write
 * through the three abstract setters, while the nine view references are fixed at construction.
 * The parent constructor is told of one observable field, which VoipMessageBindingImpl uses to
 * watch the callback.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWVoIPMessage;
import com.dormeren.smartms.messaging.view.VoipMessageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class VoipMessageBinding extends ViewDataBinding {

    public static final int DEFAULT_VALUE;

    /**
     * Read by the subclass on each pass to get the container's visibility and on click to toggle
     * it; may be null.
     */
    @Bindable
    public VoipMessageView.Callback mCallback;
    /**
     * Boxed so it can be null; the subclass unboxes it with safeUnbox, which turns null into 0.
     */
    @Bindable
    public Integer mConversationType;
    /**
     * Source of the call count, sessions, box type and server date that the item shows; may be
     * null.
     */
    @Bindable
    public STWVoIPMessage mMessage;
    @NonNull
    public final LinearLayout containerLayout;
    @NonNull
    public final CustomFontTextView titleText;
    @NonNull
    public final AppCompatImageView callIconView;
    @NonNull
    public final LinearLayout sessionListLayout;
    @NonNull
    public final CustomFontTextView timeText;
    @NonNull
    public final CustomFontTextView durationText;
    @NonNull
    public final CustomFontTextView callerNameText;
    @NonNull
    public final CustomFontTextView sessionDateText;
    @NonNull
    public final LinearLayout sessionsLayout;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * The third argument 1 reserves one observable slot, which the subclass fills with the
     * callback.
     */
    public VoipMessageBinding(Object _bindingComponent, View _root
            , LinearLayout containerLayout
            , CustomFontTextView titleText
            , CustomFontTextView timeText
            , CustomFontTextView sessionDateText
            , LinearLayout sessionsLayout
            , CustomFontTextView callerNameText
            , AppCompatImageView callIconView
            , LinearLayout sessionListLayout
            , CustomFontTextView durationText
    ) {
        super(_bindingComponent, _root, 1);
        this.containerLayout = containerLayout;
        this.titleText = titleText;
        this.timeText = timeText;
        this.sessionDateText = sessionDateText;
        this.sessionsLayout = sessionsLayout;
        this.callerNameText = callerNameText;
        this.callIconView = callIconView;
        this.sessionListLayout = sessionListLayout;
        this.durationText = durationText;
    }

    public abstract void setCallback(@Nullable VoipMessageView.Callback callback);

    public abstract void setConversationType(@Nullable Integer conversationType);

    public abstract void setMessage(@Nullable STWVoIPMessage message);
}

/*
 * Abstract binding for a message send-state layout: it keeps four text views and a nullable
 * message field, and leaves to subclasses how setMessage fills the views. MessageItemBinding2
 * holds one as its status binding and passes its row's message in through setMessage.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class MessageSendStateBaseBinding extends ViewDataBinding {
    @NonNull
    public final CustomFontTextView statusText;
    @NonNull
    public final CustomFontTextView timeText;
    @NonNull
    public final CustomFontTextView deliveryText;
    @NonNull
    public final CustomFontTextView detailText;
    @Nullable
    public STWMGMMessage message;

    public MessageSendStateBaseBinding(
            Object _bindingComponent,
            View _root,
            CustomFontTextView statusText,
            CustomFontTextView timeText,
            CustomFontTextView deliveryText,
            CustomFontTextView detailText

    ) {
        // Passing 0 gives this binding no observer slots at all.
        super(_bindingComponent, _root, 0);
        this.statusText = statusText;
        this.timeText = timeText;
        this.deliveryText = deliveryText;
        this.detailText = detailText;
    }

    public abstract void setMessage(@Nullable STWMGMMessage message);
}

/*
 * Abstract binding for a message's acknowledgement and time texts, with one message variable a
 * subclass binds through setMessage; zero observable local fields are registered.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class MessageStatusBinding extends ViewDataBinding {

    public final CustomFontTextView ackText;
    public final CustomFontTextView timeText;
    /**
     * Written by subclasses in setMessage and read on their bind pass; may be null.
     */
    public STWMGMMessage message;

    public MessageStatusBinding(Object component, View root, CustomFontTextView ackText, CustomFontTextView timeText) {
        super(component, root, 0);
        this.ackText = ackText;
        this.timeText = timeText;
    }

    public abstract void setMessage(STWMGMMessage message);
}

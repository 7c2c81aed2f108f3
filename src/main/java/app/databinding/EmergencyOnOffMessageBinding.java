/*
 * Declares the views of an emergency on/off message item as public final fields: title,
 * description, content layout, action text and footer. Subclasses receive the message through the
 * abstract setMessage. The constructor only stores views that a subclass has already located.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWEmergencyOnOffMessage;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class EmergencyOnOffMessageBinding extends ViewDataBinding {

    public static final int NONE;
    /**
     * Not set by this class; it stays null until a subclass assigns it.
     */
    public STWEmergencyOnOffMessage mMessage;
    public final CustomFontTextView titleText;
    public final CustomFontTextView descriptionText;
    public final RelativeLayout contentLayout;
    public final CustomFontTextView actionText;
    public final LinearLayout footerLayout;

    static {
        NONE = 0;
    }

    public EmergencyOnOffMessageBinding(Object bindingComponent, View root,
        CustomFontTextView titleText, CustomFontTextView descriptionText,
        RelativeLayout contentLayout, CustomFontTextView actionText,
        LinearLayout footerLayout) {
        // Zero observable fields are registered with the base binding.
        super(bindingComponent, root, 0);
        this.titleText = titleText;
        this.descriptionText = descriptionText;
        this.contentLayout = contentLayout;
        this.actionText = actionText;
        this.footerLayout = footerLayout;
    }

    /**
     * The message setter is left to subclasses, which decide how the message reaches the views.
     */
    public abstract void setMessage(STWEmergencyOnOffMessage Message);
}

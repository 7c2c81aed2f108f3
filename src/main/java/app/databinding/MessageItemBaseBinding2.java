/*
 * Base for message-item bindings that hold an icon view, a title and an optional container, plus a
 * message and view model set by subclasses. Either constructor fills the icon and title, and only
 * the three-view constructor sets the container.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.attachment.VoicemailPlayerView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class MessageItemBaseBinding2 extends ViewDataBinding {
    /**
     * Typed as View so it can hold either an AppCompatImageView or a VoicemailPlayerView,
     * depending on which constructor ran.
     */
    public final View iconView;
    public final CustomFontTextView titleText;
    public STWBaseMessage message;
    public MessageActivityViewModel viewModel;

    public MessageItemBaseBinding2(Object _bindingComponent, View _root, AppCompatImageView iconView, CustomFontTextView titleText, RelativeLayout containerLayout) {
        super(_bindingComponent, _root, 0);
        this.iconView = iconView;
        this.titleText = titleText;
        this.containerLayout = containerLayout;
    }

    /**
     * Leaves containerLayout null, so code casting and using it must not run on bindings built
     * this way.
     */
    public MessageItemBaseBinding2(Object _bindingComponent, View _root, CustomFontTextView titleText, VoicemailPlayerView iconView) {
        super(_bindingComponent, _root, 0);
        this.titleText = titleText;
        this.iconView = iconView;
    }

    /**
     * Stored as Object, so subclasses cast it back to the layout type before use.
     */
    public Object containerLayout;
}

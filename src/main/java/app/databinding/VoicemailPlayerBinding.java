/*
 * Base for a binding that holds the play icon and voicemail player views of a layout, plus the
 * send action and voicemail values a subclass binds.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment;
import com.dormeren.smartms.messaging.view.SendMessageContainerAction;
import com.dormeren.smartms.ui.view.attachment.VoicemailPlayerView;

public abstract class VoicemailPlayerBinding extends ViewDataBinding {

    public final AppCompatImageView playIcon;

    public final VoicemailPlayerView voicemailPlayer;

    public SendMessageContainerAction mSendAction;

    public Attachment.VoiceMail mVoiceMail;

    /**
     * Note the parameter order: the player view comes before the play icon, unlike the field
     * order.
     */
    public VoicemailPlayerBinding(Object _bindingComponent, View _root,
        VoicemailPlayerView voicemailPlayer,
        AppCompatImageView playIcon) {
        super(_bindingComponent, _root, 0);
        this.playIcon = playIcon;
        this.voicemailPlayer = voicemailPlayer;
    }

}

package app.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWAudioAttachment;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.attachment.AudioPlayerView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Base binding of an audio attachment row (AudioAttachmentBinding2, MessageAudioAttachmentBinding):
 * title, artist, player, status area, progress and download/upload action, and the row's
 * variables, which the subclasses store in setVariable and bind in executeBindings.
 */
public abstract class AudioAttachmentBaseBinding extends ViewDataBinding {
    public final CustomFontTextView artistView;
    public final CustomFontTextView downloadButton;
    public final AppCompatImageView attachmentIcon;
    public final ProgressBar progressBar;
    public final AudioPlayerView mboundView2;
    public final RelativeLayout statusView;
    public final CustomFontTextView titleView;

    public Integer mPosition;
    public Integer mProgressMax;
    public MessageActivityViewModel mViewModel;
    public Integer mProgress;
    public STWAudioAttachment mAttachment;

    public AudioAttachmentBaseBinding(Object bindingComponent, View root, CustomFontTextView artistView,
            CustomFontTextView downloadButton, AppCompatImageView attachmentIcon, ProgressBar progressBar,
            AudioPlayerView mboundView2, RelativeLayout statusView, CustomFontTextView titleView) {
        super(bindingComponent, root, 0);
        this.artistView = artistView;
        this.downloadButton = downloadButton;
        this.attachmentIcon = attachmentIcon;
        this.progressBar = progressBar;
        this.mboundView2 = mboundView2;
        this.statusView = statusView;
        this.titleView = titleView;
    }
}

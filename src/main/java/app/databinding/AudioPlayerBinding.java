/*
 * Holds view references and variables for an audio player layout. Four constructors cover two view
 * sets. The first two fill the four final views (icon, progress bar, title, container). The last
 * two leave all four null and fill playButton and playerView instead. The variable fields are not
 * assigned anywhere in this class.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.attachment.AudioPlayerView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class AudioPlayerBinding extends ViewDataBinding {

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView iconView;
    @NonNull
    public final android.widget.ProgressBar progressBar;
    @NonNull
    public final com.dormeren.smartms.ui.view.customfont.CustomFontTextView titleText;
    @NonNull
    public final android.view.ViewGroup container;

    public STWBaseAttachment mAttachment;
    public STWBaseMessage mMessage;
    public Integer mPosition;
    public Integer mTotal;
    public Integer mState;
    public MessageActivityViewModel mViewModel;

    /**
     * The audio player layout's views; both state fields are untyped Object.
     */
    public AppCompatImageView playButton;
    public View playerView;
    public Object mAudioState;
    public Object mAudioSource;

    public AudioPlayerBinding(Object _bindingComponent, View _root,
                                 androidx.appcompat.widget.AppCompatImageView iconView, android.widget.ProgressBar progressBar, com.dormeren.smartms.ui.view.customfont.CustomFontTextView titleText, android.widget.FrameLayout container) {
        // 0 means no observable fields are tracked.
        super(_bindingComponent, _root, 0);
        this.iconView = iconView;
        this.progressBar = progressBar;
        this.titleText = titleText;
        this.container = container;
    }

    public AudioPlayerBinding(Object _bindingComponent, View _root,
                                 CustomFontTextView titleText, AudioPlayerView container, ProgressBar progressBar, AppCompatImageView iconView) {
        super(_bindingComponent, _root, 0);
        this.titleText = titleText;
        this.container = container;
        this.progressBar = progressBar;
        this.iconView = iconView;
    }

    public AudioPlayerBinding(Object _bindingComponent, View _root, AppCompatImageView playButton, View playerView) {
        // The FrameLayout cast selects the first constructor. With four bare nulls, the two
        // six-argument constructors would be ambiguous overloads.
        this(_bindingComponent, _root, null, null, null, (android.widget.FrameLayout) null);
        this.playButton = playButton;
        this.playerView = playerView;
    }

    public AudioPlayerBinding(Object _bindingComponent, View _root, AudioPlayerView playerView, AppCompatImageView playButton) {
        // Same delegation as the constructor above; only the parameter order differs, so both view
        // fields end up set the same way.
        this(_bindingComponent, _root, null, null, null, (android.widget.FrameLayout) null);
        this.playerView = playerView;
        this.playButton = playButton;
    }

}

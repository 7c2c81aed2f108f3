package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.attachment.AudioPlayerView;

/**
 * Base for the audio player layout; both state fields are untyped Object.
 */
public abstract class AudioPlayerBinding extends ViewDataBinding {

    public final AppCompatImageView playButton;

    public final View playerView;

    public Object mAudioState;

    public Object mAudioSource;

    public AudioPlayerBinding(Object _bindingComponent, View _root,
        AppCompatImageView playButton,
        View playerView) {
        super(_bindingComponent, _root, 0);
        this.playButton = playButton;
        this.playerView = playerView;
    }

    /**
     * Same as the other constructor with the arguments reversed; playerView takes the player view.
     */
    public AudioPlayerBinding(Object _bindingComponent, View _root,
        AudioPlayerView playerView,
        AppCompatImageView playButton) {
        super(_bindingComponent, _root, 0);
        this.playerView = playerView;
        this.playButton = playButton;
    }

}

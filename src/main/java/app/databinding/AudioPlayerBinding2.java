package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

/**
 * Base binding of the attachment previews R8 gave one name (mgm_audio_clip_attachment_preview,
 * mgm_image_video_attachment_preview, attachment_not_available_receive): the player (or preview)
 * view, the play (or remove) button, and the two bound variables, which each layout types itself.
 */
public abstract class AudioPlayerBinding2 extends ViewDataBinding {
    public final View playerView;
    public final AppCompatImageView playButton;
    public Object audioState;
    public Object audioSource;

    protected AudioPlayerBinding2(Object bindingComponent, View root, View playerView, AppCompatImageView playButton) {
        super(bindingComponent, root, 0);
        this.playerView = playerView;
        this.playButton = playButton;
    }
}

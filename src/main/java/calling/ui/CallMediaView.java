/*
 * Base callbacks plus setting the media source action callback and the muted flag.
 */
package calling.ui;

import app.voip5.VoipActionCallback;

public interface CallMediaView extends BaseCallback {

    void setMediaSource(VoipActionCallback mediaSource);

    void setMuted(boolean isMuted);

}

package app.playback;

/** Receives whether playback is enabled and whether its controls are shown. */
public interface PlaybackListener {
  void setPlaybackEnabled(boolean enabled);

  void setPlaybackVisible(boolean visible);
}

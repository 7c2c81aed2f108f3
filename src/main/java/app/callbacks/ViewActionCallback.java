/*
 * Applies one boolean to a PlaybackListener, either as playback enabled or as playback visible,
 * and reports itself as enabled only when that boolean is false.
 */
package app.callbacks;

import app.actions.PlaybackAction;
import app.conditions.EnabledCondition;
import app.playback.PlaybackListener;

public final class ViewActionCallback implements EnabledCondition, PlaybackAction {
  public final int kind;
  public final boolean flag;

  public ViewActionCallback(int kind, boolean flag) {
    this.kind = kind;
    this.flag = flag;
  }

  @Override
  public boolean isEnabled() {
    return !this.flag;
  }

  @Override
  public void invoke(Object o) {
    int kind = this.kind;
    PlaybackListener listener = (PlaybackListener) o;
    // Kind 1 sets enabled and any other kind sets visible. For example, kind 1 with flag false
    // disables playback, and isEnabled then returns true.
    switch (kind) {
      case 1:
        listener.setPlaybackEnabled(this.flag);
        break;
      default:
        listener.setPlaybackVisible(this.flag);
    }

  }
}

package app.actions;

/** An action applied to the object handed to it (ViewActionCallback applies it to a PlaybackListener). */
public interface PlaybackAction {
  void invoke(Object o);
}

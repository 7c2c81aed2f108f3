package app.player;

/**
 * Single no-argument callback for reporting a visibility change.
 */
public interface ControlVisibilityListener
{
    void onVisibilityChanged();
}

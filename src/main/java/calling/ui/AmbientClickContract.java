/*
 * Single callback reporting a broadcast change with its mute flag.
 */
package calling.ui;

public interface AmbientClickContract {
    void onBroadcastChanged(boolean isMute);
}

/*
 * Base callbacks plus setting the stopped-state view from an integer view state.
 */
package calling.ui;

public interface AmbientListeningStateContract extends BaseCallback {
    void setViewInOnStopped(int viewState);
}

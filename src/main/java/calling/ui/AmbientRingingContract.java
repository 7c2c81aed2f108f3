/*
 * Base callbacks plus reporting whether the dispatcher manager status is on.
 */
package calling.ui;

public interface AmbientRingingContract extends BaseCallback {
    void onDispatcherManagerStatusChanges(boolean isDispatcher);
}

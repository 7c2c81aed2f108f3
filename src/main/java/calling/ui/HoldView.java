/*
 * Base callbacks plus reporting whether the user is currently on hold.
 */
package calling.ui;

public interface HoldView extends BaseCallback {
    void onUserOnHoldChanged(boolean isUserOnHold);
}

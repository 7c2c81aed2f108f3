/*
 * Base callbacks plus entering the calling view, which returns a callback for connect and
 * reconnect.
 */
package calling.ui;

public interface CallingView extends BaseCallback {

    CallConnectionView setViewInCalling(boolean isInComingCall);
}

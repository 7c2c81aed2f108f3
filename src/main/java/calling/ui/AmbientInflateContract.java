/*
 * Base callbacks plus a flag for whether another ongoing call exists.
 */
package calling.ui;

public interface AmbientInflateContract extends BaseCallback {
    void onExistOtherOngoingCallChanges(boolean isExistOtherOngoingCall);
}

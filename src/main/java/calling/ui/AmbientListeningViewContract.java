/*
 * Base callbacks plus the ringing view, which returns a connection callback, and caller name
 * updates.
 */
package calling.ui;

public interface AmbientListeningViewContract extends BaseCallback {
    CallConnectionView setViewInRinging(String transferorName, String callerName);

    void updateCallerInRinging(String callerName);
}

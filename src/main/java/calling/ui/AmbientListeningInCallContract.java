/*
 * Base callbacks plus the in-call view, which returns a callback that also receives hold and
 * resume.
 */
package calling.ui;

public interface AmbientListeningInCallContract extends BaseCallback {
    CallStateCallback setViewInInCall(boolean isStarted);
}

/*
 * Two-method listener that is told when a call starts and when it ends.
 */
package calling.ui;

public interface CallActionsListener {
    void onCallStarted();
    void onCallEnded();
}

/*
 * Receives keyboard show and hide events; the height is 0 when hidden.
 */
package app.callforwarding;

public interface KeyboardVisibilityCallback {
    void onKeyboardVisibilityChanged(boolean isVisible, int keyboardHeight);
}

package app.ui.listener;

/**
 * Told by MessageContainerLayout when the soft keyboard has been hidden.
 */
public interface InputVisibleListener {
    void onSoftInputHidden();
}

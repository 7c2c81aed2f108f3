/*
 * Receives the three kinds of click that ActionDialogFragment forwards from its action line and
 * its two buttons.
 */
package app.dialog;

public interface DialogHintCallback {
    void onPositiveClick();

    void onNegativeClick();

    void onActionClick();
}

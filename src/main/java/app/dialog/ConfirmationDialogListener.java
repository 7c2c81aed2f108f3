/*
 * Callback for a two-button dialog that also receives a flag derived from a checkbox.
 */
package app.dialog;

public interface ConfirmationDialogListener {
    void onPositiveClick(boolean useCheckBox);
    void onNegativeClick(boolean useCheckBox);
}

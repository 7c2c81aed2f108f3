/*
 * Callback for an edit dialog, receiving the entered text on confirm or a plain notice on cancel.
 */
package app.dialog;

public interface ImageAttachmentJob {
    void onPositiveClick(String result);

    void onNegativeClick();
}

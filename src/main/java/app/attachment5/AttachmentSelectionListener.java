/*
 * Callbacks from the attachment selector popup, one for each of its six buttons, called when that
 * button is tapped.
 */
package app.attachment5;

public interface AttachmentSelectionListener {

    void onClickAttachmentImage();

    void onClickAttachmentVideo();

    void onClickAttachmentLocation();

    void onClickAttachmentContact();

    void onClickAttachmentDocument();

    void onClickAttachmentCalendar();

}

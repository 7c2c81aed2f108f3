/*
 * Click handler that forwards every click to the held YouTube send view's onImageClick.
 */
package app.attachment5;

import android.view.View;

import com.dormeren.smartms.ui.view.attachment.YoutubeAttachmentSendView;

public final class YoutubeSendClickListener implements View.OnClickListener
{
    public final int clickMode;
    public final YoutubeAttachmentSendView youtubeSendView;

    public YoutubeSendClickListener(YoutubeAttachmentSendView view, int clickMode) {
        this.clickMode = clickMode;
        this.youtubeSendView = view;
    }

    @Override
    public final void onClick(View view) {
        // Both branches call onImageClick, so the result does not depend on the value of
        // clickMode.
        switch (this.clickMode) {
            case 0:
                this.youtubeSendView.onImageClick();
                break;
            default:
                this.youtubeSendView.onImageClick();
                break;
        }
    }
}

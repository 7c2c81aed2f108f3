/*
 * Click handler that forwards every click to the held YouTube receive view's onImageClick.
 */
package app.attachment5;

import android.view.View;

import com.dormeren.smartms.ui.view.attachment.YoutubeAttachmentReceiveView;

public final class YoutubeReceiveClickListener implements View.OnClickListener
{
    public final int clickMode;
    public final YoutubeAttachmentReceiveView youtubeReceiveView;

    public YoutubeReceiveClickListener(YoutubeAttachmentReceiveView view, int clickMode) {
        this.clickMode = clickMode;
        this.youtubeReceiveView = view;
    }

    @Override
    public final void onClick(View view) {
        // Both branches call onImageClick, so clickMode 0 and any other value behave the same way.
        switch (this.clickMode) {
            case 0:
                this.youtubeReceiveView.onImageClick();
                break;
            default:
                this.youtubeReceiveView.onImageClick();
                break;
        }
    }
}

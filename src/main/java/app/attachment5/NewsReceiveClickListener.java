/*
 * Passes taps on a received news attachment to the view's onImageClick, without logging.
 */
package app.attachment5;

import android.view.View;

import com.dormeren.smartms.ui.view.attachment.NewsAttachmentReceiveView;

public final class NewsReceiveClickListener implements View.OnClickListener {

    public final int type;
    public final NewsAttachmentReceiveView view;

    public NewsReceiveClickListener(NewsAttachmentReceiveView view, int type) {
        this.type = type;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Both branches call onImageClick, so every type value, 0 or any other, leads to the same
        // action.
        switch (type) {
            case 0:
                view.onImageClick();
                return;
            default:
                view.onImageClick();
                return;
        }
    }

}

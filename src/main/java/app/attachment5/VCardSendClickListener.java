/*
 * Click handler that forwards every click to the held vCard send view's onImageClick.
 */
package app.attachment5;

import android.view.View;

import com.dormeren.smartms.ui.view.attachment.VCardAttachmentSendView;

public final class VCardSendClickListener implements View.OnClickListener {
    public final int clickMode;
    public final VCardAttachmentSendView vCardSendView;

    public VCardSendClickListener(VCardAttachmentSendView view, int clickMode) {
        this.clickMode = clickMode;
        this.vCardSendView = view;
    }

    @Override
    public final void onClick(View view) {
        // Both branches call onImageClick, so clickMode 0 and any other value give the same
        // result.
        switch (this.clickMode) {
            case 0:
                this.vCardSendView.onImageClick();
                break;
            default:
                this.vCardSendView.onImageClick();
                break;
        }
    }
}

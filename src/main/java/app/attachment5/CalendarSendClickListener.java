package app.attachment5;

import android.view.View;

import com.dormeren.smartms.ui.view.attachment.CalendarAttachmentSendView;

/**
 * Click listener of a sent calendar attachment's title (clickMode 0) and image (1); both open the
 * event through onImageClick.
 */
public final class CalendarSendClickListener implements View.OnClickListener {
    public final int clickMode;
    public final CalendarAttachmentSendView view;

    public CalendarSendClickListener(CalendarAttachmentSendView view, int clickMode) {
        this.clickMode = clickMode;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        switch (this.clickMode) {
            case 0:
                this.view.onImageClick();
                break;
            default:
                this.view.onImageClick();
                break;
        }
    }
}
